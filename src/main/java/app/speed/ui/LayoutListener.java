package app.speed.ui;

import android.view.ViewTreeObserver;

import app.preferences.AppPreferences;

/**
 * Sets up the intro layout once the card has its real size.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SpeedTestFragment owner;

    public LayoutListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs only once, since later layouts would otherwise place the views
        // off screen again.
        owner.speedTestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.screenWidth = owner.speedTestCard.getWidth();
        owner.screenHeight = owner.speedTestCard.getHeight();
        // Moves the card below the visible area and the header and list past the right edge, so
        // the intro can slide them in.
        owner.speedTestCard.setY(owner.screenHeight);
        owner.headerLayout.setX(owner.screenWidth);
        owner.appRecyclerView.setX(owner.screenWidth);
        owner.appsDivider.setX(owner.screenWidth);
        int delay = 2000;
        // When the welcome preference is set, the extra 2000 ms delay is dropped.
        if (AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)) {
            delay = 0;
        }
        if (owner.isFirstRun()) {
            owner.setNavigationEnabled(false);
            owner.handler.postDelayed(new Runnable() {
                public void run() {
                    owner.setNavigationEnabled(true);
                }
            }, delay + 1700);
        }
        owner.animateIntroCircles();
    }
}
