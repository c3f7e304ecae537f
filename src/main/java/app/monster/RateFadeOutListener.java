package app.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Takes the faded stars out of the bubble once they are gone. */
public class RateFadeOutListener extends AnimatorListenerAdapter {
    public final RateViewHelper helper;

    public RateFadeOutListener(RateViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The listener is removed first so later animations on starsView do not hide it again.
        helper.starsView.animate().setListener(null);
        helper.starsView.setVisibility(View.GONE);
    }
}
