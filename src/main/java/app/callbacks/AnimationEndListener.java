package app.callbacks;

/**
 * Told when a ViewAnimator animation ends.
 */
public interface AnimationEndListener {
    /**
     * Called on the main thread once a move has ended.
     */
    void onAnimationEnd();
}
