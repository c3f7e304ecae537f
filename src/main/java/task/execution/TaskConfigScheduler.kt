package task.execution

import k.c.a.b.trigger.TriggerFactory
import k.c.a.c.config.TaskConfig
import sdk.core.engine.task.schedule.TaskSchedule
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.TaskRepository

/** Makes the stored scheduled tasks those of the current config. */
class TaskConfigScheduler(
    private val configRepository: ConfigRepository,
    private val taskRepository: TaskRepository,
    private val triggerFactory: TriggerFactory,
    private val dateTimeRepository: DateTimeRepository
) {
    fun rescheduleTasks() {
        val configured = configRepository.getConfig().details.tasks
        taskRepository.getScheduledTasks().filter { stored -> configured.none { it.name == stored.name } }
            .forEach { taskRepository.removeScheduledTask(it) }
        configured.forEach { taskRepository.addScheduledTask(buildTask(it)) }
    }

    private fun buildTask(config: TaskConfig): Task {
        val now = dateTimeRepository.currentTimeMillis()
        val s = config.scheduleConfig
        return Task(
            id = config.id.hashCode().toLong() + now,
            name = config.name,
            executeTriggers = triggerFactory.createTriggers(config.startTriggers),
            interruptionTriggers = triggerFactory.createTriggers(config.stopTriggers),
            jobNames = config.jobNames,
            schedule = TaskSchedule(
                s.scheduleType, s.initialDelay, s.repeatPeriod, s.repeatCount, s.spacingDelay, now,
                scheduledTime = now + s.initialDelay, backoffEnabled = s.backoffEnabled,
                rescheduleForTriggers = s.rescheduleForTriggers, manualExecution = s.manualExecution,
                consentRequired = s.consentRequired, isNetworkIntensive = s.isNetworkIntensive,
                useCrossTaskDelay = s.useCrossTaskDelay
            )
        )
    }
}
