/*
 * Messages with a throwable go to the error log; every message without one goes to the warning
 * log, all tagged SDK.
 */
package app.core.crash

import android.util.Log

/** Reports the SDK's failures to the log. */
class CrashReporter {
    fun report(message: String, error: Throwable) {
        Log.e("SDK", message, error)
    }

    /**
     * Without a throwable, this is only a warning.
     */
    fun report(message: String) = log(message)

    fun log(message: String) {
        Log.w("SDK", message)
    }

    fun logMessage(message: String) = log(message)

    fun logError(message: String, error: Throwable) = report(message, error)
}
