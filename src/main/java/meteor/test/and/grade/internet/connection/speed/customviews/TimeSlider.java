/*
 * Draws a horizontal slider with evenly spaced dots, one per entry and each with a label beneath,
 * and lets a tap pick one entry. onMeasure places the dots in points and puts thumbX on the
 * selected dot. onDraw then fills the line and the dots up to thumbX, and draws a ring with a
 * shadow once the thumb rests on the selected dot. A tap calls animateToIndex, which chains three
 * 110 ms animations (ringRadius up, thumb move, ringRadius back down) and reports the index to the
 * listener only after the last one. setValue jumps without animating or notifying.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.common.Utils;
import meteor.test.and.grade.internet.connection.speed.listeners.OnTimeSliderValueChangeListener;

import androidx.core.content.res.ResourcesCompat;

import app.util.ErrorLogger;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class TimeSlider extends View implements OnTouchListener {
  // Defaults
  public static final int DEFAULT_FOREGROUND_COLOR = Color.parseColor("#FF213453");
  /**
   * Default labels, which the constructor replaces with the android:entries attribute.
   */
  public static final CharSequence[] LABELS = new String[]{"Today", "1 week", "1 month", "3 months"};

  // Properties
  public int fontResId = R.font.oxygen;
  public float viewHeight = 0;
  public float viewWidth = 0;
  public int color = Color.WHITE;
  public int foregroundColor = DEFAULT_FOREGROUND_COLOR;
  public int dotRadius = 0;
  public int padding = 0;
  public int textSize = 10;
  /**
   * One dot centre per entry: the constructor sizes the array and onMeasure fills it in.
   */
  public PointF[] points;
  public CharSequence[] entries = LABELS;
  public int selectedIndex = 0;
  public float thumbX = 0;
  /**
   * The ring's drawn radius is padding minus this value.
   */
  public float ringRadius = 0;
  public boolean enabled = true;

  // Objects
  public Paint paint;
  public Interpolator interpolator;

  public ValueAnimator ringAnimator;
  public ValueAnimator thumbAnimator;

  public OnTimeSliderValueChangeListener onValueChangeListener;

  public TimeSlider(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray baseAttrs = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
    try {
      // Get array items
      entries = baseAttrs.getTextArray(0);

      // Init point arrays
      points = new PointF[entries.length];
    } catch (Exception e) {
      ErrorLogger.logError("TimeSlider", e);
    } finally {
      baseAttrs.recycle();
    }

    TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.TimeSlider, 0, 0);
    // Indices follow the order of the styleable attributes
    try {
      color = styledAttrs.getColor(R.styleable.TimeSlider_tsColor, Color.WHITE);
      foregroundColor = styledAttrs.getColor(R.styleable.TimeSlider_tsForegroundColor,
          DEFAULT_FOREGROUND_COLOR);
      selectedIndex = styledAttrs.getInteger(R.styleable.TimeSlider_tsIndex, 0);
      // 0 without the attribute: onMeasure then uses the small text dimension.
      textSize = styledAttrs.getInteger(R.styleable.TimeSlider_tsTextSize, 0);
      // Read as an integer resource id, and onDraw applies the font only when it is above zero.
      fontResId = styledAttrs.getInteger(R.styleable.TimeSlider_tsFont, R.font.oxygen);
    } finally {
      styledAttrs.recycle();
    }

    setOnTouchListener(this);

    // Init paint
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(Utils.dpToPx(getContext(), 3));
    paint.setColor(color);
    paint.setStrokeCap(Cap.ROUND);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      interpolator = AnimationUtils.loadInterpolator(getContext(),
          android.R.interpolator.accelerate_decelerate);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }
  }

  public final boolean isValidIndex(int index) {
    // The current index also counts as invalid, so selecting it again does nothing and fires no
    // listener.
    if (selectedIndex == index) {
      return false;
    }

    // The bound comes from points, which has one slot per entry.
    if (index < 0 || index > (points.length - 1)) {
      return false;
    }

    return true;
  }

  // Getters
  public int getValue() {
    return selectedIndex;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (viewHeight == 0 || viewWidth == 0) {
      return;
    }

    // Draw unselected line
    paint.setColor(foregroundColor);
    paint.setStyle(Style.STROKE);
    // Drawn at padding + dotRadius, the same y that onMeasure gives the dots.
    canvas.drawLine(
        padding * 2,
        padding + dotRadius,
        viewWidth - padding * 2,
        padding + dotRadius,
        paint);

    // Draw unselected dots
    paint.setColor(foregroundColor);
    paint.setStyle(Style.FILL);
    for (PointF point : points) {
      canvas.drawCircle(point.x, point.y, dotRadius, paint);
    }

    // Draw lines
    paint.setColor(color);
    paint.setStyle(Style.STROKE);

    // The filled part runs from the first dot to the thumb, over the unselected line.
    canvas.drawLine(
        points[0].x,
        points[0].y,
        thumbX,
        points[selectedIndex].y,
        paint);

    // Draw shadow
    paint.setColor(color);
    paint.setStyle(Style.FILL);
    // There is half a pixel of tolerance either side. selectedIndex changes before the thumb
    // moves, so the shadow and the ring show only once thumbX reaches the new dot.
    boolean thumbOnSelectedDot = points[selectedIndex].x >= thumbX - .5f;
    thumbOnSelectedDot = thumbOnSelectedDot && points[selectedIndex].x <= thumbX + .5f;
    if (thumbOnSelectedDot) {
      // The centre sits 0.1 × padding below the dot (1.2 px for padding 12), and the radius is 1.1
      // × padding minus ringRadius, so the shadow changes size with the ring.
      paint.setShader(new RadialGradient(
          points[selectedIndex].x,
          padding * 1.1f - padding + points[selectedIndex].y,
          padding * 1.1f - ringRadius,
          Color.BLACK,
          Color.TRANSPARENT,
          Shader.TileMode.CLAMP));

      canvas.drawCircle(
          points[selectedIndex].x,
          padding * 1.1f - padding + points[selectedIndex].y,
          padding * 1.1f - ringRadius,
          paint);
      paint.setShader(null);
    }

    // Draw selected dots
    for (PointF point : points) {
      // Dots at or left of the thumb are redrawn in the selected colour over the unselected ones.
      if (point.x <= thumbX) {
        canvas.drawCircle(point.x, point.y, dotRadius, paint);
      }
    }

    // Draw indicator
    if (points[selectedIndex].x >= thumbX - .5f && points[selectedIndex].x <= thumbX + .5f) {
      // The radius is padding − ringRadius. With padding 12 and dotRadius 7 it goes from 12 down
      // to 7, the dot's own size, when ringRadius peaks.
      canvas.drawCircle(
          points[selectedIndex].x,
          points[selectedIndex].y,
          padding - ringRadius,
          paint);
    }

    // Draw labels
    Rect bounds = new Rect();
    paint.setTextSize(textSize);
    if (fontResId > 0) {
      paint.setTypeface(ResourcesCompat.getFont(getContext(), fontResId));
    }
    for (int i = 0; i < entries.length; i++) {
      String title = entries[i].toString();

      // Get text bounds
      paint.getTextBounds(title, 0, title.length(), bounds);
      // Setting bottom to 0 drops the descent, so height() covers only the part above the
      // baseline.
      bounds.bottom = 0;

      // Find coordinates for text positioning
      float x = points[i].x - bounds.width() / 2;
      float y = points[i].y + padding + bounds.height() * 1.5f;

      // Draw text at given coordinates
      canvas.drawText(title, x, y, paint);
    }

  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the offered sizes as they are, though the View default called next sets the measured
    // size again.
    setMeasuredDimension(
        MeasureSpec.getSize(widthMeasureSpec),
        MeasureSpec.getSize(heightMeasureSpec));

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    // Init helper values
    dotRadius = Utils.dpToPx(getContext(), 7);
    padding = Utils.dpToPx(getContext(), 12);

    if (textSize == 0) {
      textSize = Application.getContext().getResources()
          .getDimensionPixelSize(R.dimen.small);
    }
    paint.setTextSize(textSize);

    int y = dotRadius + padding;

    // Position dots
    points[0] = new PointF(padding * 2, y);
    for (int i = 1; i < entries.length - 1; i++) {
      // With a width of 400, padding 12 and 4 entries: step (400-48)/3 ≈ 117.3 from the first dot
      // at 24, so the inner dots are at about 141.3 and 258.7 and the last one at 376.
      float x = (viewWidth - padding * 4) / (entries.length - 1) * i + padding * 2;
      points[i] = new PointF(x, y);
    }
    points[entries.length - 1] = new PointF(viewWidth - padding * 2, y);

    // Each measure pass puts the thumb back on the selected dot.
    thumbX = points[selectedIndex].x;

    invalidate();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (!isEnabled()) {
      // Returning false while disabled leaves the event unconsumed.
      return false;
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // The position within this view, as the bands below are.
      float eventX = event.getX();

      // Each entry owns a band viewWidth / entries.length wide, shifted right by padding, and the
      // first band also takes everything to its left. For width 400, padding 12 and 4 entries: up
      // to 112 selects 0, 112–212 selects 1, 212–312 selects 2 and 312–412 selects 3. A release
      // past 412 selects nothing.
      for (int i = 0; i < entries.length; i++) {
        if (i == 0 && eventX <= viewWidth / entries.length * (i + 1) + padding) {
          animateToIndex(i);
        } else if (eventX > viewWidth / entries.length * i + padding
            && eventX <= viewWidth / entries.length * (i + 1) + padding) {
          animateToIndex(i);
        }
      }
    }

    return true;
  }

  // Setters
  public void setColor(int color) {
    this.color = color;
    postInvalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // onTouch checks this field through isEnabled.
    this.enabled = enabled;
  }

  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
    postInvalidate();
  }

  public void setOnTimeSliderValueChange(OnTimeSliderValueChangeListener listener) {
    onValueChangeListener = listener;
  }

  public void setValue(int index) {
    if (!isValidIndex(index)) {
      return;
    }

    selectedIndex = index;
    // Before measurement points holds no positions yet, so only the index changes and onMeasure
    // later places the thumb.
    if (viewWidth != 0 && viewHeight != 0) {
      thumbX = points[index].x;
    }

    // Unlike animateToIndex, this does not call the listener.
    postInvalidate();
  }

  public void animateToIndex(final int index) {
    if (!isValidIndex(index)) {
      return;
    }

    selectedIndex = index;
    // Before measurement only the index is stored: no animation runs and the listener is not
    // called.
    if (viewHeight == 0 && viewWidth == 0) {
      return;
    }

    // A move still under way stops without running its remaining steps.
    for (ValueAnimator running : new ValueAnimator[]{ringAnimator, thumbAnimator}) {
      // Listeners are removed before cancel because cancelling ends the animator, and the end
      // callbacks would otherwise start the next steps of the old chain.
      if (running != null) {
        running.removeAllListeners();
        running.cancel();
      }
    }

    // Shrink the ring, move the thumb, then grow the ring back
    ringAnimator = ValueAnimator.ofFloat(0, padding - dotRadius);
    ringAnimator.setDuration(110);
    ringAnimator.setInterpolator(interpolator);
    ringAnimator.addUpdateListener(new AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        ringRadius = (float) animation.getAnimatedValue();
        postInvalidate();
      }
    });
    ringAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The thumb move starts from thumbX as it is now.
        thumbAnimator = ValueAnimator.ofFloat(thumbX, points[index].x);
        thumbAnimator.setDuration(110);
        thumbAnimator.setInterpolator(interpolator);
        thumbAnimator.addUpdateListener(new AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            thumbX = (float) animation.getAnimatedValue();
            postInvalidate();
          }
        });
        thumbAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            postInvalidate();
            // Reverses the first ring step, bringing the ring's radius back to padding around the
            // new dot.
            ringAnimator = ValueAnimator.ofFloat(padding - dotRadius, 0);
            ringAnimator.setDuration(110);
            ringAnimator.setInterpolator(interpolator);
            ringAnimator.addUpdateListener(new AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                ringRadius = (float) animation.getAnimatedValue();
                postInvalidate();
              }
            });
            ringAnimator.addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onValueChangeListener != null) {
                  // The listener hears of the change only here, about 330 ms after the tap, and
                  // only if no newer call has cancelled the chain.
                  onValueChangeListener.onValueChange(selectedIndex);
                }
              }
            });
            ringAnimator.start();
          }
        });
        thumbAnimator.start();
      }
    });
    ringAnimator.start();
  }
}
