/*
 * Singleton that reads the theme's four speed-grade colours and their four text colours once in
 * init, then hands them out by grade or one by one. init must be called with a themed context
 * before any getter, since the fields stay 0 until then; calling it again replaces all eight
 * values. getColorAttrForPerformance and getAttrColor offer a second path: pick the attribute for
 * a grade, then resolve it against a given context's theme at call time.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import app.speedtest.model.performance.PerformanceGrade;
import meteor.test.and.grade.internet.connection.speed.R;

public enum ColorResolver {

    INSTANCE;

    private static final String TAG = "ColorResolver";

    private int mColorAwesome;
    private int mColorVeryGood;
    private int mColorOk;
    private int mColorPoor;
    private int mColorAwesomeText;
    private int mColorVeryGoodText;
    private int mColorOkText;
    private int mColorPoorText;

    ColorResolver() {
    }

    @SuppressLint("ResourceType")
    public void init(Context context) {
        int[] attrs = new int[] {
            R.attr.speed_awesome,
            R.attr.speed_very_good,
            R.attr.speed_ok,
            R.attr.speed_poor,
            R.attr.speed_awesome_text,
            R.attr.speed_very_good_text,
            R.attr.speed_ok_text,
            R.attr.speed_poor_text
        };

        // Each index passed to getColor below is a position in attrs, so the two lists must stay
        // in the same order. Each second argument is the colour used when the theme leaves that
        // attribute unset.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        mColorAwesome = typedArray.getColor(0, Color.YELLOW);
        mColorVeryGood = typedArray.getColor(1, Color.RED);
        mColorOk = typedArray.getColor(2, Color.MAGENTA);
        mColorPoor = typedArray.getColor(3, Color.GRAY);
        mColorAwesomeText = typedArray.getColor(4, Color.WHITE);
        mColorVeryGoodText = typedArray.getColor(5, Color.WHITE);
        mColorOkText = typedArray.getColor(6, Color.WHITE);
        mColorPoorText = typedArray.getColor(7, Color.GRAY);
        // recycle hands the TypedArray back to the framework, so nothing may be read from it after
        // this line.
        typedArray.recycle();
    }

    public int getColorForPerformance(PerformanceGrade performanceGrade) {
        // A missing grade is shown with the poor colour, as is any grade the switch does not
        // match.
        if (performanceGrade == null) {
            return mColorPoor;
        }
        switch (performanceGrade) {
            case AWESOME:
                return mColorAwesome;
            case VERY_GOOD:
                return mColorVeryGood;
            case OK:
                return mColorOk;
            case POOR:
                return mColorPoor;
            default:
                return mColorPoor;
        }
    }

    public int getColorAwesome() {
        return mColorAwesome;
    }

    public int getColorVeryGood() {
        return mColorVeryGood;
    }

    public int getColorOk() {
        return mColorOk;
    }

    public int getColorPoor() {
        return mColorPoor;
    }

    public int getColorAwesomeText() {
        return mColorAwesomeText;
    }

    public int getColorVeryGoodText() {
        return mColorVeryGoodText;
    }

    public int getColorOkText() {
        return mColorOkText;
    }

    public int getColorPoorText() {
        return mColorPoorText;
    }

    /**
     * Resolves attr through the context's current theme, following references, and returns the raw
     * data word. For a colour attribute that word is the ARGB value; pairs with
     * getColorAttrForPerformance.
     */
    public int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);

        return typedValue.data;
    }

    public int getColorAttrForPerformance(PerformanceGrade performanceGrade) {
        switch (performanceGrade) {
            case AWESOME:
                return R.attr.speed_awesome;
            case VERY_GOOD:
                return R.attr.speed_very_good;
            case OK:
                return R.attr.speed_ok;
            case POOR:
                return R.attr.speed_poor;
            default:
                return R.attr.speed_awesome;
        }
    }
}
