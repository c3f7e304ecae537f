package app.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * The entrance animation of a screen: the children of a container fade in one after another,
 * each a step later than the one before, and with slideIn they also rise into place.
 */
public class AnimationManager {
    public final ViewGroup container;
    public final int stepMillis;
    public final boolean slideIn;

    public AnimationManager(ViewGroup container, int stepMillis, boolean slideIn) {
        this.container = container;
        this.stepMillis = stepMillis;
        this.slideIn = slideIn;
    }

    public void start() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setAlpha(0f);
            // With slideIn, each child starts a quarter of its height lower. A child not yet laid
            // out has height 0 and does not slide.
            child.setTranslationY(slideIn ? child.getHeight() / 4f : 0f);
            // Child i waits i × stepMillis, and each fade takes 300 ms. With 100 ms steps, the
            // third child starts at 200 ms and ends at 500 ms.
            child.animate().alpha(1f).translationY(0f).setStartDelay((long) i * stepMillis).setDuration(300).start();
        }
    }
}
