/*
 * Builds a TaskSchedule from a ScheduleConfig, stamping it with the current time so that its first
 * run falls initialDelay ms later.
 */
package k.c.a.c.json

import k.c.a.c.config.ScheduleConfig
import sdk.core.engine.task.schedule.TaskSchedule
import task.scheduling.DateTimeRepository

/** Turns a configured schedule into a new task's schedule, first due after the initial delay. */
class ScheduleConfigMapper(private val dateTimeRepository: DateTimeRepository) : JsonSerializer<ScheduleConfig, TaskSchedule> {
    override fun toJson(s: ScheduleConfig): TaskSchedule {
        // Read once, so the creation time and scheduledTime come from the same clock value.
        val now = dateTimeRepository.currentTimeMillis()
        // With now 1,000,000 and initialDelay 60,000, scheduledTime is 1,060,000; now is also
        // passed positionally after spacingDelay.
        return TaskSchedule(
            s.scheduleType, s.initialDelay, s.repeatPeriod, s.repeatCount, s.spacingDelay, now,
            scheduledTime = now + s.initialDelay, backoffEnabled = s.backoffEnabled,
            rescheduleForTriggers = s.rescheduleForTriggers, manualExecution = s.manualExecution,
            consentRequired = s.consentRequired, isNetworkIntensive = s.isNetworkIntensive,
            useCrossTaskDelay = s.useCrossTaskDelay
        )
    }
}
