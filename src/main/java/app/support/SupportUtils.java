package app.support;

import android.content.Context;
import android.view.View;

import app.util.ErrorLogger;

/** Layout direction and error logging for the speed test screen. */
public final class SupportUtils {
    private SupportUtils() {
    }

    public static boolean isRtl(Context context) {
        // True only for right-to-left, as read from this context's configuration.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void logException(String tag, Throwable error) {
        // Only logs the error and never rethrows it.
        ErrorLogger.logError(tag, error);
    }
}
