package task.execution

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
    val isScheduledInPipeline: Boolean = false
) {
    fun logPrefix() = "[$name:$id]"
}
