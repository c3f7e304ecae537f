package app.history;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Puts the new age text on a history row once the old one has faded out, and fades it in.
 */
public class LabelFadeListener implements Animation.AnimationListener {
    private final HistoryAdapter.ViewHolder holder;
    private final String text;

    public LabelFadeListener(HistoryAdapter.ViewHolder holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The text changes only after the fade-out ends, so the old age never jumps straight to
        // the new one.
        holder.dateView.setText(text);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // 250 ms fade-in starting from fully transparent.
        fadeIn.setDuration(250);
        holder.dateView.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
