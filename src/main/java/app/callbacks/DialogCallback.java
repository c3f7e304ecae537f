package app.callbacks;

/**
 * A tip waiting for the mascot (AnimatedView): shown once the mascot is ready.
 */
public interface DialogCallback {
    /**
     * Shows the waiting tip; called once the mascot is ready for it.
     */
    void showTip();
}
