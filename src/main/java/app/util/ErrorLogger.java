package app.util;

import android.text.format.DateUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Logs errors that the app catches and carries on from.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(String tag, Throwable error) {
        // String.valueOf gives "null" for a null error instead of throwing, and Log.e accepts a
        // null throwable.
        Log.e(tag, String.valueOf(error), error);
    }

    /** How long ago a time was, as a history row shows it ("5 minutes ago"). */
    public static String formatTime(long timeMillis) {
        // Measured from the time of the call, so the text ages unless it is formatted again.
        return DateUtils.getRelativeTimeSpanString(timeMillis).toString();
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Sleeps for the given time; an interrupt ends the sleep early and stays set on the thread. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the flag, so it is set again here.
            Thread.currentThread().interrupt();
        }
    }
}
