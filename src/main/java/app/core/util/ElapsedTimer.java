package app.core.util;

import app.core.measure.ProgressListener;

/**
 * A timer whose elapsed time its owner tells.
 */
public abstract class ElapsedTimer extends BaseTimer {
    /**
     * Adds no state of its own; BaseTimer keeps the listener.
     */
    public ElapsedTimer(ProgressListener listener) {
        super(listener);
    }
}
