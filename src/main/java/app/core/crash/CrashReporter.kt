package app.core.crash

import android.util.Log

/** Reports the SDK's failures to the log. */
class CrashReporter {
    fun report(message: String, error: Throwable) {
        Log.e("SDK", message, error)
    }
}
