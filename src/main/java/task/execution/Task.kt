package task.execution

import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.TestListener
import k.c.a.c.speedtest.TestResult
import sdk.core.engine.task.schedule.TaskSchedule
import task.trigger.Trigger

/** A configured task as it is stored and scheduled: its jobs by name, its triggers, its schedule and run state. */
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
    val jobs: List<BackgroundJob> = emptyList()
) : TestListener {
    fun logPrefix() = "[$name:$id]"

    override fun onStart(testId: String) {}

    override fun onFinish(testId: String) {}

    override fun onPartialResult(testId: String, testResult: TestResult) {}

    override fun onResult(testId: String, testResult: TestResult) {}

    /** A job that fails fails its task: the jobs after it are skipped. */
    override fun onError(testId: String, message: String) {
        state = TaskStatus.ERROR
    }
}
