package task.execution

import android.content.Context
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.ResultCallback
import k.c.a.c.speedtest.TestListener
import k.c.a.c.speedtest.TestResult
import sdk.core.engine.job.stats.TaskNetworkStatsCollector
import sdk.core.engine.job.stats.TaskNetworkStatsCollectorFactory
import sdk.core.engine.platform.device.status.system.SystemStatus
import sdk.core.engine.task.schedule.TaskSchedule
import task.scheduling.ConfigRepository
import task.scheduling.JobResultRepository
import task.scheduling.PrivacyRepository
import task.scheduling.SharedJobDataRepository
import task.scheduling.TaskDataUsageRepository
import task.trigger.Trigger

/**
 * A configured task as it is stored and scheduled: its jobs by name, its triggers, its schedule and
 * run state. A task built to run also holds its jobs and what they report to; it hears them as their
 * [TestListener].
 */
data class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String = "",
    val executeTriggers: List<Trigger> = emptyList(),
    val interruptionTriggers: List<Trigger> = emptyList(),
    val jobNames: List<String> = emptyList(),
    val schedule: TaskSchedule = TaskSchedule(),
    var state: TaskStatus = TaskStatus.WAITING_FOR_TRIGGERS,
    val isScheduledInPipeline: Boolean = false,
    val jobs: List<BackgroundJob> = emptyList(),
    val scheduledTaskId: String = "",
    val jobResultRepository: JobResultRepository? = null,
    val sharedJobDataRepository: SharedJobDataRepository? = null,
    val privacyRepository: PrivacyRepository? = null,
    val taskWriteNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory = TaskNetworkStatsCollectorFactory(null),
    val systemStatus: SystemStatus = SystemStatus(),
    val taskDataUsageRepository: TaskDataUsageRepository? = null,
    val configRepository: ConfigRepository? = null,
    val isExclusive: Boolean = false,
    val isRetryable: Boolean = false,
    val tag: String = ""
) : TestListener {
    /** Hears the task start and end its runs. */
    fun interface Listener {
        fun onStateChanged(name: String, task: Task)
    }

    /**
     * Volatile because the listener is set before the task goes to the executor and read when a
     * job finishes.
     */
    @Volatile
    var listener: Listener? = null
    /**
     * TaskManager.execute sets this before the run; reading it unset throws.
     */
    lateinit var context: Context
    var collector: TaskNetworkStatsCollector? = null
    val collectorFactory get() = taskWriteNetworkStatsCollectorFactory
    /** Whether the device is on a 5G (NR) network; null while unknown. */
    val nrConnected get() = systemStatus.nrConnected
    val crossTaskGlobalDelay get() = schedule.useCrossTaskDelay
    val avoidHighNetworkTraffic get() = schedule.isNetworkIntensive
    val deferInitialExecution get() = schedule.manualExecution

    /**
     * Results wait here until the run ends. The list is its own lock, shared by onResult and
     * sendResults.
     */
    private val results = mutableListOf<Pair<String, TestResult>>()
    private var finishedJobs = 0
    private var currentJob: BackgroundJob? = null

    fun logPrefix() = "[$name:$id]"

    /** Hears the results and errors of the task's jobs, keyed by the task id and the job. */
    var resultCallback: ResultCallback<TestResult>? = null

    override fun onStart(testId: String) {
        // Only a running job of that type is tracked, so requestStop reaches the job in progress.
        // No match leaves null.
        currentJob = jobs.firstOrNull { it.jobType == testId && it.running }
    }

    /** The run ends with its last job, or with the job that ended it. */
    override fun onFinish(testId: String) {
        // Example: with 3 jobs, the first two finishes return early and the third ends the run. An
        // ERROR or STOPPED state ends it at the next finish.
        finishedJobs++
        if (finishedJobs < jobs.size && state == TaskStatus.STARTED) return
        // Results are stored before the listener hears of the end.
        sendResults()
        collector?.stop()
        // Only a clean run returns to WAITING_FOR_TRIGGERS. ERROR and STOPPED stay, so TaskManager
        // sees the outcome.
        if (state == TaskStatus.STARTED) state = TaskStatus.WAITING_FOR_TRIGGERS
        listener?.onStateChanged(name, this)
    }

    override fun onPartialResult(testId: String, testResult: TestResult) {
        resultCallback?.onPartialResult(id.toString(), testId, testResult)
    }

    override fun onResult(testId: String, testResult: TestResult) {
        synchronized(results) { results.add(testId to testResult) }
        resultCallback?.onResult(id.toString(), testId, testResult)
    }

    /** A job that fails fails its task: the jobs after it are skipped. */
    override fun onError(testId: String, message: String) {
        // This state alone ends the run: the next onFinish no longer waits for the remaining jobs.
        state = TaskStatus.ERROR
        resultCallback?.onError(id.toString(), testId, message)
    }

    /** Hands the results of this run so far to the job result store. */
    fun sendResults() {
        // Results are copied and cleared under one lock, so one added meanwhile goes out next time
        // and is never sent twice.
        val pending = synchronized(results) { results.toList().also { results.clear() } }
        // Without a jobResultRepository the results are dropped.
        pending.forEach { (jobType, result) -> jobResultRepository?.addResult(this, jobType, result) }
    }

    /** Stops the run: the running job stops and the jobs after it are skipped. */
    fun requestStop(isTimeout: Boolean) {
        // Set before the job stops, so its onFinish ends the run and the state stays STOPPED.
        state = TaskStatus.STOPPED
        currentJob?.let { it.stopTest(it.startTime, name) }
    }
}
