package app.core

import android.util.Log

/** The SDK's debug log. */
class Logger {
    fun log(tag: String, message: String) {
        // Goes to logcat at debug level under the caller's tag.
        Log.d(tag, message)
    }
}
