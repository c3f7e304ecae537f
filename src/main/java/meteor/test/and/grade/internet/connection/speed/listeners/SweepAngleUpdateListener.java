package meteor.test.and.grade.internet.connection.speed.listeners;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Moves a gauge's arc along with its animator, then hands the frame on to the next listener if
 * there is one.
 */
public class SweepAngleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Circle circle;
    private final ValueAnimator.AnimatorUpdateListener next;

    public SweepAngleUpdateListener(Circle circle, ValueAnimator.AnimatorUpdateListener next) {
        this.circle = circle;
        this.next = next;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws. invalidate then redraws the
        // arc at the new angle.
        circle.sweepAngle = (float) animation.getAnimatedValue();
        circle.invalidate();
        // next may be null, and the chain ends here then.
        if (next != null) {
            next.onAnimationUpdate(animation);
        }
    }
}
