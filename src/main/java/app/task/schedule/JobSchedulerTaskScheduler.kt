/*
 * Schedules tasks as JobScheduler jobs handled by LongRunningJobService. getJobId returns one
 * constant for every task, so there is a single job slot. Scheduling any task first cancels the
 * job already there, and removing or cancelling any task clears whatever job is scheduled. Task
 * data only reaches the service on Oreo and later, as transient extras.
 */
package app.task.schedule

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.core.AppRuntime
import app.core.SdkVersion
import app.core.crash.CrashReporter
import app.task.data.TaskBundle
import com.raltatia.sdk.data.task.LongRunningJobService
import task.execution.Task
import task.execution.TaskScheduler
import k.c.a.c.json.JsonConverter

@TargetApi(21)
internal class JobSchedulerTaskScheduler(
    private val context: Context,
    private val deviceSdk: SdkVersion,
    private val jobScheduler: JobScheduler,
    private val jobSchedulerTaskMapper: JsonConverter<TaskBundle, Bundle>,
    private val crashReporter: CrashReporter
) : TaskScheduler {

    override fun scheduleTask(task: Task, ignoreDelay: Boolean) {
        task.logPrefix()

        val componentName = ComponentName(context, LongRunningJobService::class.java)
        val jobData: Bundle = jobSchedulerTaskMapper.toJson(TaskBundle(task))
        val jobId = getJobId(task)
        val delay = computeDelay(task)

        // Clears the shared job id so that the new job replaces any job already scheduled.
        jobScheduler.cancel(jobId)
        val jobInfoBuilder = JobInfo.Builder(jobId, componentName)

        if (delay > 0) {
            jobInfoBuilder.setMinimumLatency(delay)
        }
        // The deadline forces the job to run at most 3000 ms after the wanted time, e.g. a delay
        // of 5000 gives a window from 5000 to 8000 ms.
        jobInfoBuilder.setOverrideDeadline(delay + 3000)
        // The job is not persisted, so a reboot drops it.
        jobInfoBuilder.setPersisted(false)
        if (deviceSdk.isAtLeastOreo()) {
            // setTransientExtras exists only from API 26; on older releases the job carries no
            // task data.
            jobInfoBuilder.setTransientExtras(jobData)
        }
        val result = jobScheduler.schedule(jobInfoBuilder.build())

        task.logPrefix()
        if (result == JobScheduler.RESULT_FAILURE) {
            crashReporter.log("Error scheduling in base execution pipeline - $result")
        }
    }

    override fun removeTask(task: Task) {
        jobScheduler.cancel(getJobId(task))
    }

    override fun cancelTask(task: Task) {
        jobScheduler.cancel(getJobId(task))
    }

    private fun computeDelay(task: Task): Long {
        val delay =
            task.schedule.scheduledTime - AppRuntime.dateTimeRepository().currentTimeMillis()
        // A scheduled time already in the past is clamped to zero, e.g. 2000 ms late gives 0
        // rather than -2000.
        return if (delay < 0) {
            0
        } else {
            delay
        }
    }

    // Every task shares the same job id
    fun getJobId(
        @Suppress("UNUSED_PARAMETER")
        task: Task
    ): Int {
        return 1122115566
    }
}
