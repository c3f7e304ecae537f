package app.core.util;

import app.core.measure.ProgressListener;

/**
 * Tells the time elapsed in a measurement, in ms, for the listener that hears its events.
 */
public abstract class BaseTimer {
    public final ProgressListener listener;

    public BaseTimer(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds elapsed in the measurement, as each subclass counts them.
     */
    public abstract long elapsedTime();
}
