/*
 * Draws a circular gauge: a thin ring with a thicker arc from the top whose sweep reflects a
 * value, plus an optional top label, a formatted value text in the centre and a unit line below
 * it. The constructor reads styled attributes and builds the two shared Paint objects, onMeasure
 * stores the size and derives the radius, and onDraw reads sweepAngle, currentValue and the text
 * fields. Values become angles through valueToAngle, either at once via setValue or animated via
 * animateValue; in inverted mode smaller values give a longer arc. animateColor steps the ring
 * colour through setColor.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.res.ResourcesCompat;

import meteor.test.and.grade.internet.connection.speed.animation.ArgbEvaluator;
import meteor.test.and.grade.internet.connection.speed.listeners.SweepAngleUpdateListener;
import app.common.Utils;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;

public class Circle extends View {
    private static final long DEFAULT_COLOR_ANIMATION_TIME = 900;
    private static final long DEFAULT_VALUE_ANIMATION_TIME = 950;
    private static final int FULL_ANGLE = 360;
    private static final float DEFAULT_ANGLE = 1f;
    private static final float DEFAULT_MAX_VALUE = 360.f;
    private static final int DEFAULT_LABEL_OFFSET = 8;
    private static final int DEFAULT_VALUE_LABEL_OFFSET = 20;
    private static final int DEFAULT_VALUE_TEXT_SIZE = 26;
    private static final int DEFAULT_LABEL_TEXT_SIZE = 16;
    private static final int DEFAULT_UNIT_TEXT_SIZE = 12;
    private static final float DEFAULT_MAX_AWESOME_PING_VALUE = 100f;
    private static final String DEFAULT_NUMBER_FORMAT_PATTERN = "0.0";
    private static final String DEFAULT_VALUE_TEXT = "0.0";
    private static final String DEFAULT_VALUE_TEXT_IF_INFINITY = "\u221e";
    private static final String DEFAULT_VALUE_TEXT_IF_MINUS = "-";
    /**
     * Inverted-mode values whose magnitude is below this are shown as the infinity or zero text
     * rather than being formatted.
     */
    private static final float PING_INFINITY_TRESHOLD_VALUE = 0.1f;
    public Interpolator interpolator;
    public float height = 0f;
    public float width = 0f;
    public int color = Color.WHITE;
    public int textColor = Color.WHITE;
    public float sweepAngle = 0f;
    public float minValue = 0f;
    public float maxValue = DEFAULT_MAX_VALUE;
    public String numberFormatPattern = DEFAULT_NUMBER_FORMAT_PATTERN;
    public int valueTextSize = DEFAULT_VALUE_TEXT_SIZE;
    public int labelTextSize = DEFAULT_LABEL_TEXT_SIZE;
    public int unitTextSize = DEFAULT_UNIT_TEXT_SIZE;
    public float maxAwesomePingValue = DEFAULT_MAX_AWESOME_PING_VALUE;
    public boolean showInvertedValue = false;  // Flip graph animation and showing value
    public float radius = 0f;
    public float strokeWidth = 5f;
    /**
     * The field initialisers derive these from the 5 px stroke width, giving 20 and 10; outside
     * edit mode the constructor replaces all three with dp-based sizes.
     */
    public float arcStrokeWidth = strokeWidth * 4;
    public float padding = strokeWidth * 2;
    public Paint strokePaint; //stroke
    public Paint textPaint;
    public ValueAnimator animator;
    /**
     * Kept in step with numberFormatPattern only when updateNumberFormat runs; setOneDigitFormat
     * and setNumberFormat replace it without touching the pattern.
     */
    public DecimalFormat numberFormat = new DecimalFormat(DEFAULT_NUMBER_FORMAT_PATTERN);
    public String unit = "";

    public String label = "";
    public boolean showValueLabel = true;
    public int topLabelOffset = DEFAULT_LABEL_OFFSET;
    public int valueLabelOffset = DEFAULT_VALUE_LABEL_OFFSET;
    /**
     * The value shown as text, kept apart from sweepAngle, which holds the arc in degrees;
     * animateValue sets this at once while the arc animates.
     */
    public float currentValue;
    /**
     * Reassigned on every draw that shows the value label; whether it is still null matters only
     * to the inverted-mode zero case in onDraw.
     */
    public String valueText;
    public int colorChangeAnimationTime = (int) DEFAULT_COLOR_ANIMATION_TIME;

    public int typefaceResId = 0;

    public Circle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final TypedArray initialAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.Circle, 0, 0);
        // Attributes are only read at runtime; in the layout editor the field defaults stay and
        // only the paints and the interpolator are set up.
        if (!isInEditMode()) {
            try {
                color = initialAttributes.getColor(R.styleable.Circle_circleColor, color);
                textColor = initialAttributes.getColor(R.styleable.Circle_circleTextColor, textColor);

                // Min and max are read before the initial value so that valueToAngle converts it
                // against this view's range; they are assigned directly, without the checks in
                // setMinValue and setMaxValue.
                minValue = initialAttributes.getInteger(R.styleable.Circle_circleMin, 0);
                maxValue = initialAttributes.getInteger(R.styleable.Circle_circleMax, 360);

                // getString returns null when the attribute is absent; onDraw skips a null unit or
                // label.
                unit = initialAttributes.getString(R.styleable.Circle_circleUnit);
                typefaceResId = initialAttributes.getResourceId(R.styleable.Circle_circleTypeface, 0);
                final int initialValue = initialAttributes.getInteger(R.styleable.Circle_circleValue, 0);
                sweepAngle = valueToAngle(initialValue);

                valueTextSize = initialAttributes.getDimensionPixelSize(R.styleable.Circle_circleValueSize, Utils.dpToPx(context, DEFAULT_VALUE_TEXT_SIZE));
                labelTextSize = initialAttributes.getDimensionPixelSize(R.styleable.Circle_circleLabelSize, Utils.dpToPx(context, DEFAULT_LABEL_TEXT_SIZE));
                unitTextSize = initialAttributes.getDimensionPixelSize(R.styleable.Circle_circleUnitSize, Utils.dpToPx(context, DEFAULT_UNIT_TEXT_SIZE));
                strokeWidth = Utils.dpToPx(context, 1);
                arcStrokeWidth = Utils.dpToPx(context, 8);
                padding = Utils.dpToPx(context, 4);
                label = initialAttributes.getString(R.styleable.Circle_circleLabel);
                showValueLabel = initialAttributes.getBoolean(R.styleable.Circle_circleShowValueLabel, true);

                showInvertedValue = initialAttributes.getBoolean(R.styleable.Circle_circleInverted, false);
                topLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
                valueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);
                String numberFormatPatternAttr = initialAttributes.getString(R.styleable.Circle_circleNumberFormat);
                if (!TextUtils.isEmpty(numberFormatPatternAttr)) {
                    numberFormatPattern = numberFormatPatternAttr;
                }
                // Runs after the optional pattern override so the format uses it; with no
                // attribute the default "0.0" pattern is rebuilt.
                updateNumberFormat();
            } finally {
                initialAttributes.recycle();
            }
        }
        // The paints are built after the attributes so they pick up the resolved colours, stroke
        // width and text size; onDraw reuses both for every item and switches their sizes as it
        // goes.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
        strokePaint.setStrokeCap(Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(valueTextSize);
        textPaint.setTextAlign(Align.CENTER);
        // Zero means no typeface attribute, in which case the paint keeps its default typeface.
        if (typefaceResId > 0) {
            textPaint.setTypeface(ResourcesCompat.getFont(getContext(), typefaceResId));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
        } else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    /**
     * Returns early when the colour is unchanged, so no animator is created. Otherwise each frame
     * passes the animated fraction, running from 0 to 1, to the evaluator built from the old and
     * new colours, and applies the result through setColor, which redraws.
     */
    public void animateColor(int newColor, int duration) {
        if (color == newColor) {
            return;
        }
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator(color, newColor);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.setDuration(duration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setColor(argbEvaluator.evaluate(animation.getAnimatedFraction()));
            }
        });
        colorAnimator.start();
    }

    /**
     * Negative values are ignored unless inverted mode is on. Non-inverted, value 50 with maxValue
     * 100 keeps angle 50, which becomes 180 degrees. In inverted mode, zero or below becomes
     * 100000 so the arc collapses to the minimum while the text shows 0; values up to
     * maxAwesomePingValue fill the whole range; above it, with maxValue 360 and a threshold of
     * 100, value 150 gives 360 - 150 + 100 = 310.
     */
    public void animateValue(float value) {
        if (value < 0 && !showInvertedValue) {
            return;
        }
        currentValue = value;
        float animateValue = value;
        if (animateValue <= 0 && showInvertedValue) {
            animateValue = 100000;
            currentValue = 0;
        }

        float angle = showInvertedValue ? maxValue - animateValue : animateValue;
        // Any non-positive angle, such as an inverted value above maxValue, is raised to 2 so a
        // short arc stays visible.
        if (angle <= 0) {
            angle = 2f;
        } else if (showInvertedValue && animateValue > maxAwesomePingValue) {
            angle = maxValue - animateValue + maxAwesomePingValue;
        } else if (showInvertedValue) {
            angle = maxValue;
        }
        float newAngle = valueToAngle(angle);
        // A running animation is ended before it is replaced, so only one value animator runs and
        // the new one starts from the current sweepAngle.
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(sweepAngle, newAngle);
        animator.setDuration(DEFAULT_VALUE_ANIMATION_TIME);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new SweepAngleUpdateListener(this, null));
        animator.start();

    }

    /**
     * Clamps the value to 0..maxValue, then scales it by 360 over the span maxValue - minValue; a
     * zero span is treated as 1. Values below minValue map to the angle of minValue. With min 0
     * and max 100, 25 gives 90 degrees and 150 clamps to 360.
     */
    public final float valueToAngle(float value) {
        if (value < 0) {
            value = 0;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        float maxAngle = maxValue - minValue;
        maxAngle = maxAngle == 0 ? 1 : maxAngle;
        return value < minValue ? (FULL_ANGLE * minValue) / maxAngle : (FULL_ANGLE * value) / maxAngle;
    }

    public void updateNumberFormat() {
        numberFormat = new DecimalFormat(numberFormatPattern);
    }

    /** Shows whole numbers only, for values too wide for a decimal place. */
    public void setOneDigitFormat() {
        numberFormat = new DecimalFormat("0");
    }

    /**
     * @return the actual color
     */
    public int getColor() {
        return color;
    }

    /**
     * @return the actual maximum threshold
     */
    public float getMaxValue() {
        return maxValue;
    }

    /**
     * @return the actual minimum threshold
     */
    public float getMinValue() {
        return minValue;
    }

    /**
     * @return the radius plus half of the arc stroke width
     */
    public float getRadius() {
        return radius + (arcStrokeWidth / 2);
    }

    public String getUnit() {
        return unit;
    }

    /**
     * @return the current sweep angle
     */
    public float getValue() {
        // Returns degrees as produced by valueToAngle, not the value passed to setValue or
        // animateValue.
        return sweepAngle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onMeasure has stored a non-zero size.
        if (height == 0 || width == 0) {
            return;
        }
        // The thin ring and the thick arc share the circle of radius minus padding around the
        // centre, so the arc lies on the ring.
        canvas.drawCircle(width / 2, height / 2, radius - padding, strokePaint);
        // The shared stroke paint is widened only for the arc and then restored, because the next
        // draw starts with the ring at the thin width.
        strokePaint.setStrokeWidth(arcStrokeWidth);
        RectF oval = new RectF(width / 2 - radius + padding, height / 2 - radius + padding, width / 2 + radius - padding, height / 2 + radius - padding);
        // Starts at -90 degrees, the top, and sweeps clockwise; a zero or negative sweep still
        // draws a 1-degree mark.
        canvas.drawArc(oval, -90, sweepAngle <= 0 ? DEFAULT_ANGLE : sweepAngle, false, strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);

        if (label != null && !label.isEmpty()) {
            textPaint.setTextSize(labelTextSize);
            canvas.drawText(label, width / 2, padding + topLabelOffset, textPaint);
        }
        if (showValueLabel) {
            textPaint.setTextSize(valueTextSize);
            // The typeface is set on the shared text paint, so from here on the label also uses it
            // on later draws.
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Negative values show the minus text. In inverted mode a value within 0.1 of zero
            // shows the infinity text if no value text has been drawn yet, and the zero text after
            // that. Any other value goes through numberFormat.
            if (currentValue < 0) {
                valueText = DEFAULT_VALUE_TEXT_IF_MINUS;
            } else if (showInvertedValue && (currentValue > -PING_INFINITY_TRESHOLD_VALUE && currentValue < PING_INFINITY_TRESHOLD_VALUE)) {
                valueText = valueText == null ? DEFAULT_VALUE_TEXT_IF_INFINITY : DEFAULT_VALUE_TEXT;
            } else if (currentValue >= 100) {
                valueText = numberFormat.format(currentValue);
            } else {
                valueText = numberFormat.format(currentValue);
            }
            canvas.drawText(valueText, width / 2, height / 2 + padding, textPaint);

            // The unit line sits valueLabelOffset below the baseline of the value text.
            if (unit != null) {
                textPaint.setTextSize(unitTextSize);
                canvas.drawText(unit, width / 2, height / 2 + padding + valueLabelOffset, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The spec sizes are used as given, whatever the measure mode.
        final float w = MeasureSpec.getSize(widthMeasureSpec);
        final float h = MeasureSpec.getSize(heightMeasureSpec);
        width = w;
        height = h;
        // A wide view takes half the height as its radius; otherwise the radius is half the width
        // minus padding and a 15 dp margin. For 300 by 200 px the radius is 100.
        radius = w > h ? h / 2 : (w / 2) - padding - Utils.dpToPx(getContext(), 15);
        postInvalidate();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    /**
     * @param color the color to set
     */
    public void setColor(int color) {
        // Before the constructor has built strokePaint only the field changes; the paint picks the
        // colour up when it is created.
        this.color = color;
        if (strokePaint != null) {
            strokePaint.setColor(color);
            postInvalidate();
        }
    }

    public void setColorChangeAnimationTime(int colorChangeAnimationTime) {
        this.colorChangeAnimationTime = colorChangeAnimationTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxAwesomePingValue(float maxAwesomePingValue) {
        this.maxAwesomePingValue = maxAwesomePingValue;
    }

    /**
     * @param maxValue the maximum value for the progress
     */
    public void setMaxValue(float maxValue) {
        // Rejecting equal bounds keeps the span that valueToAngle divides by non-zero.
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue: " + maxValue + " < 0");
        }
        if (maxValue < minValue) {
            throw new IllegalArgumentException("maxValue: " + maxValue + " + < mMinValue: " + minValue);
        }
        if (maxValue == minValue) {
            throw new IllegalArgumentException("maxValue" + maxValue + " == mMinValue: " + minValue);
        }
        this.maxValue = maxValue;
    }

    /**
     * @param minValue the minimum value for the progress
     */
    public void setMinValue(float minValue) {
        // Checked against the current maxValue, so when moving the range upward, set the maximum
        // first.
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue: " + minValue + " < 0");
        }
        if (minValue > maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " > mMaxValue: " + maxValue);
        }
        if (minValue == maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " == mMaxValue: " + maxValue);
        }
        this.minValue = minValue;
    }

    /**
     * @param numberFormat the format to set, must be a DecimalFormat
     */
    public void setNumberFormat(final Format numberFormat) {
        // The cast throws ClassCastException for any other Format subclass.
        this.numberFormat = (DecimalFormat) numberFormat;
    }

    public void setShowInvertedValue(boolean showInvertedValue) {
        this.showInvertedValue = showInvertedValue;
    }

    public void setShowValueLabel(boolean show) {
        showValueLabel = show;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @param value the value to set
     */
    public void setValue(float value) {
        // Unlike animateValue, negative values are ignored even in inverted mode, and the arc
        // jumps without animation. Inverted with maxValue 360, value 30 gives angle 330.
        if (value < 0) {
            return;
        }
        currentValue = value;
        float angleValue = showInvertedValue ? maxValue - value : value;
        sweepAngle = valueToAngle(angleValue);
        postInvalidate();
    }
}
