/*
 * Starts the SDK in a way that depends on the calling process. After registering the Application,
 * it returns early unless the process checker picks this app to run the SDK. In the app's main
 * process it schedules an INITIALISE_SDK command that carries the key, then posts lifecycle
 * observers to the main thread. In the SDK's own process it submits an AppLauncher to the runtime
 * executor once. The callback given to AppLauncher signals initialisation, schedules tasks and
 * starts the task manager. stopMonitoring sends STOP_MONITORING either through the scheduler or
 * straight to the service.
 */
package app.sdk.init

import android.app.Application
import android.content.Context
import android.os.Bundle
import app.core.AppLauncher
import app.core.AppRuntime
import app.task.schedule.CommandType
import app.task.schedule.ForegroundLifecycleObserver
import app.task.schedule.ProcessLifecycleObserver
import app.task.schedule.TaskScheduler
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltatia.sdk.data.task.TaskSdkService
import common.util.putEnum
import java.util.concurrent.atomic.AtomicBoolean

object SdkInitialiser {

    /**
     * Set by the first SDK-process call and never reset, so later calls in that process skip
     * setup.
     */
    private val initStarted = AtomicBoolean(false)

    fun initialise(
        context: Context,
        apiConfigSecret: String
    ) {
        val application = context.applicationContext as Application
        AppRuntime.setApplication(application)

        // When this returns false, the call does nothing beyond registering the Application.
        if (!AppRuntime.processChecker().shouldRunSdk()) {
            return
        }

        // The main process is the one whose name equals the package name exactly; a null name does
        // not match.
        if (AppRuntime.processChecker().let { it.getCurrentProcessName() == it.getPackageName() }) {
            // Runs in the app's main process

            TaskScheduler.run(
                context,
                Bundle().apply {
                    putEnum("EXECUTION_TYPE", CommandType.INITIALISE_SDK)
                    putString("API_KEY", apiConfigSecret)
                }
            )

            val listener = AppRuntime.applicationLifecycleListener()

            try {
                // Only Error throwables are caught here; exceptions still propagate, and the
                // caught message is read and discarded.
                val lifeCycle = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
                AppRuntime.mainThreadRunner().post(ProcessLifecycleObserver(lifeCycle, listener))
                AppRuntime.mainThreadRunner().post(ForegroundLifecycleObserver(lifeCycle, listener))
            } catch (error: Error) {
                error.localizedMessage
            }
        } else if (DeviceUtils.isSdkProcess(context) && initStarted.compareAndSet(false, true)) {
            // The SDK's own process sets up the service locator only once
            val serviceLocatorInitialiser: () -> Unit = {
                AppRuntime.initialisationListener().onInitialised()
                DeviceUtils.isSdkEnabled(context)
                startTasks(context)
                AppRuntime.taskManager().start()
            }

            AppRuntime.let {
                // Submission is synchronized on the AppRuntime object itself.
                synchronized(it) {
                    it.executor().execute(
                        AppLauncher(
                            it,
                            apiConfigSecret,
                            serviceLocatorInitialiser
                        )
                    )
                }
            }
        }
    }

    /**
     * Monitoring counts as enabled exactly when the config repository reports the SDK as enabled.
     */
    fun isMonitoringEnabled(): Boolean = AppRuntime.configRepository().isSdkEnabled()

    fun startTasks(context: Context) {
        // When monitoring is disabled, no tasks are scheduled and the call does nothing.
        if (isMonitoringEnabled()) {
            TaskScheduler.run(
                context,
                Bundle().apply {
                    putEnum("EXECUTION_TYPE", CommandType.INITIALISE_TASKS)
                }
            )
        }
    }

    fun stopMonitoring(context: Context) {
        // If the scheduler is running, the command goes through it; otherwise TaskSdkService is
        // started directly with the same command bundle.
        if (TaskScheduler.isRunning()) {
            TaskScheduler.run(
                context,
                Bundle().apply {
                    putEnum("EXECUTION_TYPE", CommandType.STOP_MONITORING)
                }
            )
        } else {
            context.startService(
                TaskSdkService.createIntent(
                    context,
                    Bundle().apply {
                        putEnum("EXECUTION_TYPE", CommandType.STOP_MONITORING)
                    }
                )
            )
        }

        AppRuntime.apply {
            // After stopping, only the process lifecycle observer is posted, not the foreground
            // one.
            val listener = applicationLifecycleListener()
            try {
                val lifeCycle = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
                mainThreadRunner().post(ProcessLifecycleObserver(lifeCycle, listener))
            } catch (error: Error) {
                error.localizedMessage
            }
        }
    }
}
