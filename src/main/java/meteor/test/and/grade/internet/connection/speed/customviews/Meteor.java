/*
 * Draws a dot at the right edge with a tail that fades to transparent toward the left. Two
 * animators drive it. The pulse scales the dot's radius back and forth. colorAnimator blends color
 * toward a target and copies it into gradientColor on each frame. Both only change fields and
 * invalidate, and onDraw reads those fields.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.animation.ArgbEvaluator;

/**
 * The pulsing indicator beside a gauge while its phase runs: a dot with a fading tail in the
 * colour of the current grade. The value (1 to 10) sets the tail length.
 */
public class Meteor extends View {
    public int color = 0xFFE53935;
    public int gradientColor = 0xFFE53935;
    private int value = 1;
    private long colorAnimationTime = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator pulse;
    private ValueAnimator colorAnimator;
    private float pulseScale = 1f;

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getGradientColor() {
        return gradientColor;
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    public void setValue(int value) {
        // Clamped so the tail is 1 to 10 view heights long; 0 becomes 1 and 15 becomes 10.
        this.value = Math.max(1, Math.min(10, value));
        invalidate();
    }

    public void setColorAnimationTime(int millis) {
        colorAnimationTime = millis;
    }

    /** Blends from the current colour to the given one over the colour animation time. */
    public void animateToColor(int target) {
        // A blend already running is cancelled, and the new one starts from whatever colour it had
        // reached.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        ArgbEvaluator evaluator = new ArgbEvaluator(color, target);
        colorAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(colorAnimationTime);
        colorAnimator.addUpdateListener(a -> {
            color = evaluator.evaluate(a.getAnimatedFraction());
            gradientColor = color;
            invalidate();
        });
        colorAnimator.start();
    }

    public void start() {
        startPulse();
    }

    public void startPulse() {
        // Stopping first keeps a second call from leaving an earlier infinite animator running.
        stopPulse();
        // The scale swings from 0.8 to 1.2 and back, taking 600 ms each way, until stopPulse
        // cancels it.
        pulse = ValueAnimator.ofFloat(0.8f, 1.2f).setDuration(600);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.addUpdateListener(a -> {
            pulseScale = (float) a.getAnimatedValue();
            invalidate();
        });
        pulse.start();
    }

    public void stopPulse() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        // The dot returns to its base size, which shows on the next draw.
        pulseScale = 1f;
    }

    /** Stops the pulse and the colour blend. */
    public void reset() {
        stopPulse();
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A height of 20 gives a base radius of 5, which pulses between 4 and 6.
        float radius = h / 4f * pulseScale;
        // The tail is the height times value, capped at the view width: a height of 20 and a value
        // of 3 give 60 px.
        float tail = Math.min(getWidth(), h * value);
        // Masking off the alpha byte makes the gradient's left end a fully transparent form of the
        // same colour.
        paint.setShader(new LinearGradient(getWidth() - tail, 0, getWidth(), 0, 0x00FFFFFF & gradientColor, gradientColor,
                Shader.TileMode.CLAMP));
        canvas.drawRect(getWidth() - tail, h / 2f - radius / 2f, getWidth() - radius, h / 2f + radius / 2f, paint);
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawCircle(getWidth() - radius, h / 2f, radius, paint);
    }
}
