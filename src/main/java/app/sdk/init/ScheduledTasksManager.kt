package app.sdk.init

import android.content.Context
import app.core.AppRuntime
import java.util.concurrent.atomic.AtomicBoolean

/** Starts and stops the SDK's scheduled tasks for the app. */
class ScheduledTasksManager {

    /** Only the collector that the election picks may run tasks. */
    fun canStartTasks() = AppRuntime.processChecker().shouldRunSdk()

    fun startScheduledTasks(context: Context) = SdkInitialiser.startTasks(context)

    fun stopScheduledTasks(context: Context) = SdkInitialiser.stopMonitoring(context)

    companion object {
        // @JvmStatic lets Java callers write ScheduledTasksManager.getInstance().
        @JvmStatic
        val instance = ScheduledTasksManager()

        // Starts true and is read and written atomically from any thread.
        @JvmStatic
        val tasksEnabled = AtomicBoolean(true)
    }
}
