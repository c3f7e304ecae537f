package app.util;

import android.util.Log;

/**
 * Logs errors that the app catches and carries on from.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }

    /** Sleeps for the given time; an interrupt ends the sleep early and stays set on the thread. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
