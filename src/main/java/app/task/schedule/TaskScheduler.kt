/*
 * Sends SDK commands: each path ends in schedule, which starts TaskSdkService with the command
 * bundle as intent extras, and the companion gives Java callers one shared instance plus a running
 * check.
 */
package app.task.schedule

import android.content.Context
import android.os.Bundle
import com.raltatia.sdk.data.task.TaskSdkService
import common.util.putEnum

/** Hands commands (a bundle with "EXECUTION_TYPE") to the SDK's service. */
class TaskScheduler {

    fun schedule(context: Context, bundle: Bundle) {
        context.startService(TaskSdkService.createIntent(context, bundle))
    }

    fun onConsentChanged(context: Context, consentGiven: Boolean) {
        schedule(context, Bundle().apply {
            putEnum("EXECUTION_TYPE", CommandType.SET_COLLECTION_CONSENT)
            putBoolean("CONSENT_GIVEN", consentGiven)
        })
    }

    companion object {
        @JvmStatic
        val instance = TaskScheduler()

        @JvmStatic
        fun run(context: Context, bundle: Bundle) = instance.schedule(context, bundle)

        /**
         * Reads the flag the service sets in onCreate and clears in onDestroy.
         */
        @JvmStatic
        fun isRunning() = TaskSdkService.running
    }
}
