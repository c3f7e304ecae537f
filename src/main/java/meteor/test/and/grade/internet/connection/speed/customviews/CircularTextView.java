/*
 * Shows a performance grade as a coloured text badge. The constructor applies the style, shadow
 * and grade attributes, then an optional label and label colour; setPerformance maps a grade to a
 * localised text and, through setColorByResult, to a tinted background drawable and a text colour.
 * setLabelText and setColorByResult read the singleCharacter and shadowEnabled flags, so these
 * must be set before a grade for it to use them. applyDefaultLayout restores centred gravity and
 * padding after each background change.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import app.speedtest.model.performance.PerformanceGrade;
import app.common.ColorResolver;
import app.common.Utils;

import app.util.ErrorLogger;

import meteor.test.and.grade.internet.connection.speed.R;

public class CircularTextView extends androidx.appcompat.widget.AppCompatTextView {
    public static final int defaultTextColor = Color.parseColor("#FFFFFF");

    public boolean singleCharacter = false;
    public boolean shadowEnabled = false;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size comes from a dimension resource in pixels, so it is not scaled again as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.circular_text_view_size));

        // Indices refer to positions in R.styleable.CircularTextView. The style and
        // shadow flags are applied before the performance so the chosen background and
        // single-character mode take effect.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularTextView, 0, 0);

        try {
            setStyle(typedArray.getBoolean(R.styleable.CircularTextView_ctvSingleCharacter, false));
            setShowShadow(typedArray.getBoolean(R.styleable.CircularTextView_ctvShadow, false));
            setPerformance(typedArray.getInteger(R.styleable.CircularTextView_ctvPerformance, 0));
            // A null or empty label attribute leaves the grade's text in place; any other label
            // replaces it.
            setLabelText(typedArray.getString(R.styleable.CircularTextView_ctvLabel));
            // Without a label colour the grade's text colour set above stays.
            if (typedArray.hasValue(R.styleable.CircularTextView_ctvLabelColor)) {
                setLabelTextColor(typedArray.getColor(R.styleable.CircularTextView_ctvLabelColor, defaultTextColor));
            }
        } catch (Exception e) {
            ErrorLogger.logError("CircularTextView", e);
        } finally {
            typedArray.recycle();
        }
        applyDefaultLayout();
    }

    /**
     * Each grade selects one of four layer-list backgrounds, in a with-shadow or plain variant
     * according to shadowEnabled, plus a fill colour and a text colour from ColorResolver.
     */
    private void setColorByResult(PerformanceGrade performance) {
        int performanceColor;
        int performanceTextColor;
        int borderId;

        // ordinal 0 is awesome, 1 very good, 2 ok, anything else poor
        switch (performance.ordinal()) {
            case 0:
                borderId = shadowEnabled ? R.drawable.background_color_4_border_transparent_with_shadow : R.drawable.background_color_4_border_transparent;
                performanceColor = ColorResolver.INSTANCE.getColorAwesome();
                performanceTextColor = ColorResolver.INSTANCE.getColorAwesomeText();
                break;
            case 1:
                borderId = shadowEnabled ? R.drawable.background_color_3_border_transparent_with_shadow : R.drawable.background_color_3_border_transparent;
                performanceColor = ColorResolver.INSTANCE.getColorVeryGood();
                performanceTextColor = ColorResolver.INSTANCE.getColorVeryGoodText();
                break;
            case 2:
                borderId = shadowEnabled ? R.drawable.background_color_2_border_transparent_with_shadow : R.drawable.background_color_2_border_transparent;
                performanceColor = ColorResolver.INSTANCE.getColorOk();
                performanceTextColor = ColorResolver.INSTANCE.getColorOkText();
                break;
            default:
                borderId = shadowEnabled ? R.drawable.background_color_1_border_transparent_with_shadow : R.drawable.background_color_1_border_transparent;
                performanceColor = ColorResolver.INSTANCE.getColorPoor();
                performanceTextColor = ColorResolver.INSTANCE.getColorPoorText();
                break;
        }

        Drawable shadow = ResourcesCompat.getDrawable(getResources(), R.drawable.label_shadow, getContext().getTheme());

        LayerDrawable ld = (LayerDrawable) ResourcesCompat.getDrawable(getResources(), borderId, getContext().getTheme());
        if (ld != null) {
            // mutate gives this view its own drawable state, so the SRC_ATOP tint does not change
            // other users of the same resource.
            ld.mutate().setColorFilter(performanceColor, PorterDuff.Mode.SRC_ATOP);
            setBackgroundDrawable(ld);

            if (shadow != null) {
                // Replaces the layer with id labelShadow by the label_shadow drawable.
                ld.setDrawableByLayerId(R.id.labelShadow, shadow);
            }
        } else {
            // When the drawable could not be loaded, the resource is set directly, without the
            // tint.
            setBackgroundResource(borderId);
        }

        setTextColor(performanceTextColor);

        // Setting a background can replace the view's padding with the drawable's own, so the
        // default padding is applied again.
        applyDefaultLayout();
    }

    /**
     * Maps the attribute scale, where larger means better, to grades: 1 is OK, 2 VERY_GOOD, 3
     * AWESOME, and 0 or any other number POOR.
     */
    private void setPerformance(int performance) {
        switch (performance) {
            case 1:
                setPerformance(PerformanceGrade.OK);
                break;
            case 2:
                setPerformance(PerformanceGrade.VERY_GOOD);
                break;
            case 3:
                setPerformance(PerformanceGrade.AWESOME);
                break;
            case 0:
            default:
                setPerformance(PerformanceGrade.POOR);
        }
    }

    public void applyDefaultLayout() {
        setGravity(Gravity.CENTER);

        int horizontalPadding = Utils.dpToPx(getContext(), 10);
        int verticalPadding = Utils.dpToPx(getContext(), 5);

        setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    public void setLabelText(String label) {
        if (label == null || label.isEmpty()) {
            return;
        }

        // In single-character mode only the first character is shown, such as the initial of the
        // grade text.
        setText(singleCharacter ? String.valueOf(label.charAt(0)) : label);
        postInvalidate();
    }

    public void setLabelTextColor(int color) {
        setTextColor(color);
        postInvalidate();
    }

    public void setShowShadow(boolean enabled) {
        this.shadowEnabled = enabled;
        // Only stored here; the background changes on the next setColorByResult call.
        postInvalidate();
    }

    public void setStyle(boolean singleCharacter) {
        this.singleCharacter = singleCharacter;

        // Turning the mode off does not undo a bold typeface applied earlier.
        if (singleCharacter) {
            setTypeface(getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Null is ignored. Ordinal 2 uses the result_good string, and any ordinal past 2 uses the poor
     * text and colours.
     */
    public void setPerformance(PerformanceGrade performance) {
        if (performance == null) {
            return;
        }

        String text;

        switch (performance.ordinal()) {
            case 0:
                text = getResources().getString(R.string.result_awesome);
                setColorByResult(performance);
                break;
            case 1:
                text = getResources().getString(R.string.result_very_good);
                setColorByResult(performance);
                break;
            case 2:
                text = getResources().getString(R.string.result_good);
                setColorByResult(performance);
                break;
            default:
                text = getResources().getString(R.string.result_poor);
                setColorByResult(performance);
                break;
        }

        setLabelText(text);
    }
}
