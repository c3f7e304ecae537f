package k.c.a.c.speedtest

import android.content.Context
import android.os.SystemClock
import k.c.a.c.config.ConfigSnapshot
import org.json.JSONObject
import task.execution.Task

/**
 * One job of a task. The scheduler sets [task] and [config], then calls [execute], which blocks
 * until the job's [runTest] returns. Events go to [testListener], the task the job belongs to,
 * keyed by [jobType].
 */
abstract class BackgroundJob(val jobIdFactory: SpeedTestHelper) {
    abstract val jobType: String

    var task: Task? = null

    lateinit var config: ConfigSnapshot

    val testListener: TestListener?
        get() = task

    /** The start time of the run; the task id, shared by the task's jobs. */
    var startTime = 0L
    var dataSource = ""
    @Volatile
    var running = false
    private var currentTaskName = ""
    private var startedAt = 0L

    /** Whether the video jobs play through a player bound from another process: the config's "useRemoteDataSource". */
    val useRemoteDataSource get() = JSONObject(config.settings.json).optBoolean("useRemoteDataSource")

    fun jobName() = jobType

    fun taskName() = currentTaskName

    /** Milliseconds since this run started. */
    fun elapsed() = SystemClock.elapsedRealtime() - startedAt

    /**
     * The task id becomes the run's start time; with no task, the data source is empty.
     */
    fun execute(context: Context, taskName: String, taskId: Long, timeout: Long) {
        runTest(taskId, taskName, task?.dataEndpoint ?: "", false)
    }

    /**
     * The fields are set before onStart, so a listener already sees startTime, the task name and
     * the data source; elapsed() counts from here.
     */
    open fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        this.startTime = startTime
        currentTaskName = taskName
        dataSource = dataEndpoint
        startedAt = SystemClock.elapsedRealtime()
        running = true
        testListener?.onStart(jobType)
    }

    /** Ends the run once; later calls do nothing. */
    open fun finishRun(startTime: Long, taskName: String) {
        // Guards against a second onFinish when stopTest and reportEmpty both end the same run.
        if (!running) return
        running = false
        testListener?.onFinish(jobType)
    }

    open fun stopTest(startTime: Long, taskName: String) = finishRun(startTime, taskName)

    /** Ends the run without a result. */
    open fun reportEmpty(startTime: Long, taskName: String) = finishRun(startTime, taskName)
}
