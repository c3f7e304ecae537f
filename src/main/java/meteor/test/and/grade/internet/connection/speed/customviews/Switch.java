/*
 * Draws a pill-shaped on/off toggle with a round thumb that slides when the checked state changes.
 * The constructor reads the checked state, labels and colours from XML attributes. onMeasure then
 * derives the radius, the thumb position and the width from the height and the longer label, and
 * onDraw paints the track border, the track and the thumb from those values. Releasing a touch
 * toggles the state through setChecked, which notifies the listener and slides the thumb over 300
 * ms. Before the view has been measured, setChecked only updates the state and the label.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import static android.graphics.Paint.Style.FILL;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.CompoundButton.OnCheckedChangeListener;

import app.common.Utils;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class Switch extends View implements OnTouchListener, Checkable {
  // Defaults
  public static final int ACCENT_COLOR = Color.parseColor("#26C6DA");

  // Values
  public float viewWidth = 0;
  public float viewHeight = 0;
  public float thumbPadding = 0;
  public float radius = 0;
  public float innerRadius = 0;

  public int circleColor = Color.WHITE;
  public int borderOffColor = Color.WHITE;
  public int trackOnColor = Color.LTGRAY;
  public int borderOnColor = Color.WHITE;
  public int trackOffColor = Color.LTGRAY;

  public String labelOn = " ON";
  public String labelOff = "OFF";

  public String longestLabel = labelOff;

  public float trackStart = 0;
  public boolean checked = false;

  public String currentLabel = labelOff;

  public float thumbX = 0;

  public Rect longestLabelBounds = new Rect();
  public Rect currentLabelBounds = new Rect();

  // Objects
  public Interpolator interpolator;
  public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Path path = new Path();

  public OnCheckedChangeListener onCheckedChangeListener;
  public ValueAnimator checkAnimator;

  public Switch(Context context, AttributeSet attrs) {
    super(context, attrs);
    // In the layout editor no attributes are read, so the default labels and colours stay.
    if (isInEditMode()) {
      // No need to initialize anything during design time
    } else {
      int[] intAttributes = new int[]{
          android.R.attr.checked,
          android.R.attr.textOn,
          android.R.attr.textOff
      };
      TypedArray baseAttrs = context.obtainStyledAttributes(attrs, intAttributes);
      checked = baseAttrs.getBoolean(0, false);
      // The setters replace a null or empty textOn/textOff with a string resource, and each setter
      // recomputes the longest label.
      setLabelSwitchOn(baseAttrs.getString(1));
      setLabelSwitchOff(baseAttrs.getString(2));
      baseAttrs.recycle();
      TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
          attrs,
          R.styleable.Switch,
          0,
          0);
      // Indices follow the order of the styleable attributes
      try {
        setColorBorderOff(styledAttrs
            .getColor(R.styleable.Switch_switchBorderOff, Color.WHITE));
        setColorBorderOn(styledAttrs
            .getColor(R.styleable.Switch_switchBorderOn, Color.WHITE));
        setColorCircleOff(styledAttrs
            .getColor(R.styleable.Switch_switchCircleOff, Color.WHITE));
        setColorCircleOn(styledAttrs
            .getColor(R.styleable.Switch_switchCircleOn, ACCENT_COLOR));
        setColorSwitchOff(styledAttrs
            .getColor(R.styleable.Switch_switchTrackOff, Color.LTGRAY));
        setColorSwitchOn(styledAttrs
            .getColor(R.styleable.Switch_switchTrackOn, Color.LTGRAY));
      } finally {
        styledAttrs.recycle();
      }
    }
    // Set after both labels are known, so the label matches the initial checked state.
    currentLabel = checked ? labelOn : labelOff;
    setOnTouchListener(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      interpolator = AnimationUtils.loadInterpolator(getContext(),
          android.R.interpolator.accelerate_decelerate);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }
  }

  public final void updateLongestLabel() {
    if (labelOn != null && labelOff != null) {
      // Labels are compared by character count, not by drawn width, and on a tie labelOff is kept.
      // requestLayout makes onMeasure pick up the new text bounds.
      longestLabel = labelOn.length() > labelOff.length() ? labelOn : labelOff;
      requestLayout();
    }
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Both sizes stay zero until onMeasure has run, and the radius is still zero then.
    if (viewWidth == 0 && viewHeight == 0) {
      return;
    }

    // The label width plus one radius is reserved left of the track. Example: a 30 px label and a
    // radius of 16 give trackStart 46, with end caps centred at 58 (0.75r) and 76 (1.875r).
    trackStart = longestLabelBounds.width() + radius;
    // Draw track border
    paint.setColor(checked ? borderOnColor : borderOffColor);
    // The border is the same capsule as the track but 3 px larger, so drawing it first leaves a 3
    // px rim around the track.
    canvas.drawCircle(trackStart + radius * 0.75f, viewHeight / 2, radius / 1 + 3, paint);
    canvas.drawCircle(trackStart + radius * 2.5f * 0.75f, viewHeight / 2, radius / 1 + 3, paint);
    path.moveTo(trackStart + radius * 0.75f, viewHeight / 2 - radius / 1 - 3);
    path.lineTo(trackStart + radius * 2.5f * 0.75f, viewHeight / 2 - radius / 1 - 3);
    path.lineTo(trackStart + radius * 2.5f * 0.75f, viewHeight / 2 + radius / 1 + 3);
    path.lineTo(trackStart + radius * 0.75f, viewHeight / 2 + radius / 1 + 3);
    path.close();
    canvas.drawPath(path, paint);
    // reset clears the path so the track outline below is not added to the border shape.
    path.reset();


    // Draw track
    paint.setColor(checked ? trackOnColor : trackOffColor);
    canvas.drawCircle(trackStart + radius * 0.75f, viewHeight / 2, radius / 1, paint);
    canvas.drawCircle(trackStart + radius * 2.5f * 0.75f, viewHeight / 2, radius / 1, paint);

    paint.setColor(checked ? trackOnColor : trackOffColor);
    path.moveTo(trackStart + radius * 0.75f, viewHeight / 2 - radius / 1);
    path.lineTo(trackStart + radius * 2.5f * 0.75f, viewHeight / 2 - radius / 1);
    path.lineTo(trackStart + radius * 2.5f * 0.75f, viewHeight / 2 + radius / 1);
    path.lineTo(trackStart + radius * 0.75f, viewHeight / 2 + radius / 1);
    path.close();
    canvas.drawPath(path, paint);
    path.reset();

    paint.setStyle(FILL);
    paint.setColor(circleColor);

    // thumbX lies on one of the two cap centres, so the thumb, 3 px smaller than the track radius,
    // sits inside that cap.
    canvas.drawCircle(thumbX, viewHeight / 2, radius - 3, paint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Height is capped at 40 dp, and every other size in this method scales from that height.
    float maxHeight = Utils.dpToPx(getContext(), 40);
    if (viewHeight > maxHeight) {
      viewHeight = maxHeight;
    }
    // The text size must be set before getTextBounds below, because the label bounds decide
    // trackStart and the width.
    if (!isInEditMode()) {
      int textSize = Application.getContext().getResources()
          .getDimensionPixelSize(R.dimen.body);
      paint.setTextSize(textSize);
    }

    paint.getTextBounds(longestLabel, 0, longestLabel.length(), longestLabelBounds);
    paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);
    paint.setStrokeWidth(Utils.dpToPx(getContext(), 5));
    paint.setStyle(FILL);

    // With a height of 40 px, thumbPadding is 4 and radius is 16. With a 30 px label, the
    // unchecked thumbX is 30 + 16 + 12 = 58 and the width is 30 + 64 = 94.
    thumbPadding = viewHeight / 10;
    radius = viewHeight / 2 - thumbPadding;
    thumbX = longestLabelBounds.width() + radius + radius * (checked ? 2.5f : 1) * .75f;
    innerRadius = radius - 3;

    // The offered width is ignored: the view is as wide as the label plus four radii.
    viewWidth = longestLabelBounds.width() + radius * 4;
    super.onMeasure((int) viewWidth, (int) viewHeight);

    // Called last, so the computed size is the one that sticks.
    setMeasuredDimension((int) viewWidth, (int) viewHeight);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP) {
      super.callOnClick();
      toggle();
    }

    return true;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    currentLabel = checked ? labelOn : labelOff;
    // Bounds are measured with whatever text size the paint holds, which onMeasure sets.
    paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);

    // Before measurement the state changes without a listener call or animation, and onMeasure
    // later places the thumb from checked.
    if (viewWidth == 0 && viewHeight == 0) {
      return;
    }

    if (onCheckedChangeListener != null) {
      // The listener receives null as its button and gets only the new state.
      onCheckedChangeListener.onCheckedChanged(null, this.checked);
    }

    // A running slide is cancelled, and the new one starts from the thumb's current x, so quick
    // toggles reverse smoothly.
    if (checkAnimator != null && checkAnimator.isRunning()) {
      checkAnimator.cancel();
    }
    // Uses the same cap-centre formula as onMeasure: 0.75r past trackStart when off, 1.875r when
    // on.
    float finalX = longestLabelBounds.width() + radius + radius * (this.checked ? 2.5f : 1) * .75f;

    checkAnimator = ValueAnimator.ofFloat(thumbX, finalX);
    checkAnimator.setDuration(300);
    checkAnimator.setInterpolator(interpolator);
    checkAnimator.addUpdateListener(new AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        thumbX = (float) animation.getAnimatedValue();
        postInvalidate();
      }
    });
    checkAnimator.start();
  }

  // Setters
  public void setColorBorderOff(int color) {
    borderOffColor = color;
    postInvalidate();
  }

  public void setColorBorderOn(int color) {
    borderOnColor = color;
    postInvalidate();
  }

  public void setColorCircleOff(int color) {
    circleColor = color;
    postInvalidate();
  }

  public void setColorCircleOn(int color) {
    postInvalidate();
  }

  public void setColorSwitchOff(int color) {
    trackOffColor = color;
    postInvalidate();
  }

  public void setColorSwitchOn(int color) {
    trackOnColor = color;
    postInvalidate();
  }

  public void setLabelSwitchOff(String label) {
    // A null or empty label falls back to the string resource.
    if (label == null || label.isEmpty()) {
      labelOff = getResources().getString(R.string.off);
    } else {
      labelOff = label;
    }
    updateLongestLabel();
  }

  public void setLabelSwitchOn(String label) {
    if (label == null || label.isEmpty()) {
      labelOn = getResources().getString(R.string.on);
    } else {
      labelOn = label;
    }
    updateLongestLabel();
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    onCheckedChangeListener = listener;
  }

  @Override
  public void toggle() {
    // Goes through setChecked, so a toggle also notifies the listener and animates.
    setChecked(!checked);
  }
}
