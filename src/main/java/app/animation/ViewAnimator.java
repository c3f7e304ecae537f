package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import app.callbacks.AnimationEndListener;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Moves views to a screen position after a delay, telling an optional listener when the move ends.
 */
public class ViewAnimator {
    public final Context context;
    public Interpolator interpolator = new DecelerateInterpolator();

    public ViewAnimator(Context context) {
        this.context = context;
    }

    /** Moves the view to (x, y); a null interpolator uses this animator's own. */
    public void animate(View view, float x, float y, int delay, int duration, AnimationEndListener endListener,
                        Interpolator interpolator) {
        // x and y are the view's final position in its parent, not offsets from where it is now.
        view.animate().x(x).y(y).setStartDelay(delay).setDuration(duration)
                .setInterpolator(interpolator != null ? interpolator : this.interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // view.animate() hands back the same animator for a view, so the listener
                        // is cleared here. Otherwise a later move of this view would run this end
                        // listener again.
                        view.animate().setListener(null);
                        if (endListener != null) {
                            endListener.onAnimationEnd();
                        }
                    }
                }).start();
    }

    /** Shows a gauge and moves it to (x, y). */
    public void animateCircle(Circle circle, float x, float y, int delay, int duration) {
        circle.setAlpha(1f);
        // Made visible first so the move can be seen. It uses this animator's interpolator and
        // tells no one when it is done.
        animate(circle, x, y, delay, duration, null, null);
    }
}
