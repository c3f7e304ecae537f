/*
 * Runs once, after the speed test card's first layout, to set up the intro screen. It measures the
 * card and moves the card, header, app list and divider off screen by the measured size, ready for
 * the intro. On a first run it disables navigation and enables it again after a delay. It then
 * starts the intro circle animation.
 */
package app.speed.ui;

import android.os.Handler;
import android.view.ViewTreeObserver;

import app.preferences.AppPreferences;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SpeedTestFragment owner;

    public LayoutListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        SpeedTestFragment self = owner;
        // Removes itself at once so the listener runs only once, even though global layout fires
        // on every later layout pass.
        self.speedTestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The card's measured size stands in for the screen size. The card is pushed down by its
        // own height, and the other three views are pushed right by the card's width.
        self.screenWidth = self.speedTestCard.getWidth();
        self.screenHeight = self.speedTestCard.getHeight();
        self.speedTestCard.setY(self.screenHeight);
        self.headerLayout.setX(self.screenWidth);
        self.appRecyclerView.setX(self.screenWidth);
        self.appsDivider.setX(self.screenWidth);
        // Navigation comes back after delay + 1700 ms: 3700 ms normally, or 1700 ms when
        // pref_monster_dialog_welcome is already true.
        int delay = 2000;
        if (AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)) {
            delay = 0;
        }
        if (self.isFirstRun()) {
            self.setNavigationEnabled(false);
            Handler handler = self.handler;
            handler.postDelayed(new Runnable() {
                public void run() {
                    owner.setNavigationEnabled(true);
                }
            }, (long) (delay + 1700));
        }
        owner.animateIntroCircles();
    }
}
