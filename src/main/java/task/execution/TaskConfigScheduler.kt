/*
 * Replaces the stored scheduled tasks with those of the current config. rescheduleTasks then calls
 * the scheduleStored callback, so scheduling starts only after the stored set matches the config.
 */
package task.execution

import k.c.a.b.trigger.TriggerFactory
import k.c.a.c.config.TaskConfig
import k.c.a.c.json.ScheduleConfigMapper
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.TaskRepository

/** Makes the stored scheduled tasks those of the current config; [scheduleStored] schedules them as INITIALISE_TASKS does. */
class TaskConfigScheduler(
    private val configRepository: ConfigRepository,
    private val taskRepository: TaskRepository,
    private val triggerFactory: TriggerFactory,
    private val dateTimeRepository: DateTimeRepository,
    private val scheduleStored: () -> Unit
) {
    fun rescheduleTasks() {
        storeTasks()
        scheduleStored()
    }

    fun storeTasks() {
        val configured = configRepository.getConfig().details.tasks
        // Only stored tasks whose name is no longer configured are removed here; every configured
        // task is added below, whether or not it was already stored.
        taskRepository.getScheduledTasks().filter { stored -> configured.none { it.name == stored.name } }
            .forEach { taskRepository.removeScheduledTask(it) }
        configured.forEach { taskRepository.addScheduledTask(buildTask(it)) }
    }

    /**
     * The id is the config id's hash plus the current time, so each store gives a configured task
     * a new id: a hash of 42 at 1,000 ms gives 1042.
     */
    private fun buildTask(config: TaskConfig) = Task(
        id = config.id.hashCode().toLong() + dateTimeRepository.currentTimeMillis(),
        name = config.name,
        executeTriggers = triggerFactory.createTriggers(config.startTriggers),
        interruptionTriggers = triggerFactory.createTriggers(config.stopTriggers),
        jobNames = config.jobNames,
        schedule = ScheduleConfigMapper(dateTimeRepository).toJson(config.scheduleConfig)
    )
}
