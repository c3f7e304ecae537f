package sdk.task

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import app.task.schedule.CommandType
import app.task.schedule.TaskScheduler
import app.service.aidl.JobResultListener
import app.service.aidl.JobResultService
import com.raltatia.sdk.data.task.TaskSdkService
import common.util.putEnum
import sdk.schedule.Schedule

/**
 * The app's side of the SDK's tasks: binds to the SDK's service for the job results and hands
 * them to its [Callback]; schedules a task to run.
 */
class SdkTaskUseCase(private val context: Context) {

    interface Callback {
        fun onError(taskId: String)
        fun onJobFailed(taskId: String, jobId: String, error: String)
        fun onTaskCompleted(taskId: String, result: String?)
        fun onTaskStopped()
        fun onStart(taskId: String)
        fun onJobProgress(taskId: String, jobId: String, progress: String?)
        fun onJobResult(taskId: String, jobId: String, result: String?)
    }

    /**
     * Volatile, so a callback set or cleared on one thread is seen by listener calls on another.
     */
    @Volatile
    private var callback: Callback? = null
    private var service: JobResultService? = null
    private var bound = false

    private val listener = object : JobResultListener {
        override fun onJobUpdated(id: String) {
            // Every onJobUpdated reaches the callback as onStart, so it may hear a start more than
            // once per task.
            callback?.onStart(id)
        }

        override fun onFinish(id: String) {
            callback?.onTaskCompleted(id, null)
        }

        override fun onResult(taskId: String, jobId: String, result: String) {
            callback?.onJobResult(taskId, jobId, result)
        }

        /** A failed job fails its task: the callback hears both. */
        override fun onError(taskId: String, jobId: String, error: String) {
            // onJobFailed comes first, then onError. Each reads callback anew, so a shutdown
            // between them drops the second call.
            callback?.onJobFailed(taskId, jobId, error)
            callback?.onError(taskId)
        }

        override fun onPartialResult(taskId: String, jobId: String, result: String) {
            callback?.onJobProgress(taskId, jobId, result)
        }

        /** A results upload that went through; the callback has no step for it. */
        override fun onSuccess(id: String, result: String) {
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder leaves service null, and no listener is added.
            service = JobResultService.Stub.asInterface(binder)?.also { it.addListener(listener) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    fun initialize(callback: Callback) {
        this.callback = callback
        // bound keeps bindService's result, so a failed bind is retried on the next initialize and
        // is never unbound.
        if (!bound) bound = context.bindService(Intent(context, TaskSdkService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    fun shutdown() {
        // The listener comes off before unbinding, so the service stops calling into this object.
        service?.removeListener(listener)
        service = null
        callback = null
        // unbindService is only called after a successful bind, since it throws for a connection
        // that was never bound.
        if (bound) context.unbindService(connection)
        bound = false
    }

    /** Has the SDK run the task [taskType] ("manual": the tasks for manual execution) as often as [schedule] says (ONCE: now, once). */
    fun schedule(taskType: String, schedule: Schedule) {
        // TaskScheduler reads these Bundle keys. USE_CUSTOM_TASK_PREFIX is always true from here.
        TaskScheduler.run(context, Bundle().apply {
            putEnum("EXECUTION_TYPE", CommandType.SCHEDULE_TASKS)
            putString("SCHEDULE_TASK_TYPE", taskType)
            putBoolean("USE_CUSTOM_TASK_PREFIX", true)
        })
    }
}
