package sdk.task

import app.core.AppBase
import app.measure.video.DownloadSpeedJob
import app.measure.video.JobType
import app.measure.video.SpeedTestJob
import app.measure.video.UploadSpeedJob
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import task.execution.Task
import task.execution.TaskStatus

/**
 * Runs a manual task once on the SDK's executor: "manual" runs each configured task marked for
 * manual execution as "manual-sdk-<name>", its jobs in order, the rest skipped once one fails. The
 * bound result callbacks hear the task start (onStart), its jobs (through the Task) and its end
 * (onFinish), all keyed by the task id.
 *
 * Seam: the jobs come from [createJob], which builds the speed test's jobs only, until
 * app.measure.video.TaskFactory.createTask(jobName, taskName) joins the build; and the run goes
 * here instead of through the SCHEDULE_TASKS command until that command runs tasks.
 */
class ManualTaskRunner(private val serviceLocator: AppBase) {

    fun createJob(jobName: String, taskName: String): BackgroundJob? {
        val dateTimeRepository = serviceLocator.dateTimeRepository()
        return when (JobType.fromName(jobName)) {
            JobType.SPEED_TEST -> SpeedTestJob(dateTimeRepository, SpeedTestHelper())
            JobType.DOWNLOAD_SPEED -> DownloadSpeedJob(dateTimeRepository, SpeedTestHelper())
            JobType.UPLOAD_SPEED -> UploadSpeedJob(dateTimeRepository, SpeedTestHelper())
            else -> null
        }
    }

    fun run(taskType: String) {
        serviceLocator.executor().execute {
            val configRepository = serviceLocator.configRepository()
            if (!configRepository.isConfigAvailable()) serviceLocator.configFetchTask().run(false)
            configRepository.getConfig().details.tasks.filter { it.scheduleConfig.manualExecution }.forEach { config ->
                val name = "$taskType-sdk-${config.name}"
                val task = Task(
                    id = serviceLocator.dateTimeRepository().currentTimeMillis(),
                    name = name,
                    jobNames = config.jobNames,
                    jobs = config.jobNames.mapNotNull { createJob(it, name) }
                )
                runTask(task)
            }
        }
    }

    private fun runTask(task: Task) {
        val callback = serviceLocator.resultCallback()
        task.resultCallback = callback
        task.state = TaskStatus.STARTED
        callback.onStart(task.id.toString())
        val config = serviceLocator.configRepository().getConfigForTask(task.name.replace("manual-sdk-", ""))
        for (job in task.jobs) {
            if (task.state == TaskStatus.ERROR || task.state == TaskStatus.STOPPED) continue
            job.task = task
            job.config = config
            job.execute(serviceLocator.context(), task.name, task.id, 0)
        }
        callback.onFinish(task.id.toString())
    }
}
