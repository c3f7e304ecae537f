/*
 * Converts between a stored task row and a Task in both directions: toJson builds a Task from a
 * TaskEntity, and fromJson builds the row back. Trigger lists and job names are stored as
 * comma-separated text. Triggers are kept only by their type name and rebuilt through the
 * TriggerFactory on the way back.
 */
package task.data.json

import k.c.a.b.trigger.TriggerFactory
import k.c.a.c.json.JsonConverter
import library.sdk.core.common.database.records.TaskEntity
import sdk.core.engine.task.schedule.TaskSchedule
import task.execution.Task
import task.execution.TaskStatus
import task.trigger.Trigger

/** Maps a task table row to a Task (toJson) and back (fromJson); lists are stored comma-separated. */
class TaskEntityMapper(private val triggerFactory: TriggerFactory) : JsonConverter<TaskEntity, Task> {

    /**
     * A stored state that matches no TaskStatus name, an empty string for example, becomes
     * WAITING_FOR_TRIGGERS instead of failing.
     */
    override fun toJson(e: TaskEntity) = Task(
        e.id, e.name, e.dataEndpoint, triggerFactory.createTriggers(names(e.executeTriggers)),
        triggerFactory.createTriggers(names(e.interruptionTriggers)), names(e.jobs),
        TaskSchedule(
            e.scheduleType, e.initialDelay, e.repeatPeriod, e.repeatCount, e.spacingDelayInMillis, e.addedTime,
            e.startingExecuteTime, e.lastSuccessfulExecuteTime, e.scheduleTime, e.currentExecuteCount,
            e.backoffEnabled, e.rescheduleForTriggers, e.manualExecution, e.consentRequired, e.isNetworkIntensive,
            e.rescheduleOnFailFromThisTaskOnwards, e.useCrossTaskDelay
        ),
        TaskStatus.values().firstOrNull { it.name == e.state } ?: TaskStatus.WAITING_FOR_TRIGGERS,
        e.isScheduledInPipeline
    )

    override fun fromJson(t: Task): TaskEntity {
        val s = t.schedule
        // TaskEntity takes the spacing delay before the repeat count, the reverse of
        // TaskSchedule's constructor, so keep the positions in step when fields are added.
        return TaskEntity(
            t.id, t.name, t.dataEndpoint, join(t.executeTriggers), join(t.interruptionTriggers), s.initialDelay,
            s.repeatPeriod, s.spacingDelay, s.repeatCount, t.jobNames.joinToString(","), s.scheduleType, s.addedTime,
            s.startingExecuteTime, s.lastSuccessfulExecuteTime, s.scheduledTime, s.executionCount, t.state.name,
            s.backoffEnabled, s.rescheduleForTriggers, s.manualExecution, s.consentRequired, t.isScheduledInPipeline,
            s.isNetworkIntensive, s.rescheduleOnFailFromThisTaskOnwards, s.useCrossTaskDelay
        )
    }

    /**
     * Empty pieces are dropped: an empty column gives an empty list, and "a,,b" gives [a, b].
     */
    private fun names(text: String) = text.split(",").filter { it.isNotEmpty() }

    private fun join(triggers: List<Trigger>) = triggers.joinToString(",") { it.type.name }
}
