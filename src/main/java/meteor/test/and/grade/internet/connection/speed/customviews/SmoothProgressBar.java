/*
 * Tints the bar's progress drawable with a colour filter. setColor does it at once, and
 * animateToColor fades from the stored colour to a new one. Both methods skip the work when the
 * new colour equals the stored one, and the stored colour always holds the latest target.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import meteor.test.and.grade.internet.connection.speed.animation.ArgbEvaluator;

public class SmoothProgressBar extends ProgressBar {
  public int colorChangeAnimationDuration = 900;
  public int color = 0;


  public SmoothProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The fraction runs from 0 to 1 over colorChangeAnimationDuration milliseconds, and each frame
   * tints with the evaluator's blend of the old and new colour. The target is stored right after
   * start, so a second call during a fade starts its fade from that target.
   */
  public void animateToColor(int color) {
    if (color == this.color) {
      return;
    }

    ArgbEvaluator evaluator = new ArgbEvaluator(this.color, color);
    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
    animator.setDuration(colorChangeAnimationDuration);
    animator.addUpdateListener(new AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        getProgressDrawable().mutate().setColorFilter(
            evaluator.evaluate(animation.getAnimatedFraction()),
            Mode.SRC_ATOP);
      }
    });
    animator.start();
    this.color = color;
  }

  public void setColor(int color) {
    if (color == this.color) {
      return;
    }

    this.color = color;
    getProgressDrawable().mutate().setColorFilter(
        this.color,
        Mode.SRC_ATOP);
    invalidate();
  }

  // Setters
  public void setColorChangeAnimationDuration(int duration) {
    if (duration == colorChangeAnimationDuration) {
      return;
    }

    colorChangeAnimationDuration = duration;
  }
}
