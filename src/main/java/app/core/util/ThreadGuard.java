package app.core.util;

/**
 * Marks the points where a measurement thread enters and leaves a transfer.
 */
public final class ThreadGuard {
    private ThreadGuard() {
    }

    public static final class Holder {
        public static final ThreadGuard INSTANCE = new ThreadGuard();
    }
}
