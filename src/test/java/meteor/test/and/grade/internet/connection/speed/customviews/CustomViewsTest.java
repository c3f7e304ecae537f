/*
 * Builds each view under Robolectric with native graphics, gives it an exact size with layOut,
 * then draws or taps it and checks the state it exposes: the gauge's value text and the slider's
 * selected index.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The gauge and the history range slider, laid out and drawn or touched as a screen does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exact measure specs force the view to the given size, then layout places it at the origin,
     * so drawing and touch see real bounds.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aGaugeWithoutAUnitAttributeDrawsItsValue() {
        Circle circle = new Circle(context, null);
        circle.setValue(42);
        layOut(circle, 100, 100);
        circle.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("42.0", circle.valueText);
    }

    @Test
    public void aTapOnTheSliderInsideAnOffsetParentSelectsTheDotUnderIt() {
        TimeSlider slider = new TimeSlider(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@array/history_ranges").build());
        FrameLayout parent = new FrameLayout(context);
        parent.setPadding(200, 0, 0, 0);
        parent.addView(slider);
        layOut(parent, 600, 100);
        // The parent's 200-pixel left padding shifts the slider right, so the tap is given in
        // parent coordinates: that offset plus the second dot's x inside the slider.
        float x = 200 + slider.points[1].x;
        // A down and then an up at the same point make a tap, which the parent passes on to the
        // slider in the slider's own coordinates.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        }
        assertEquals(1, slider.getValue());
    }
}
