package task.schedule

import library.sdk.core.common.schedule.ScheduleType
import sdk.core.engine.task.schedule.TaskSchedule
import task.scheduling.DateTimeRepository

/** The rules of each schedule type: when a run is due and when a task has no runs left. */
class ScheduleMechanisms(private val dateTimeRepository: DateTimeRepository) {
    inner class Mechanism(private val once: Boolean) {
        /**
         * The run is due at scheduledTime itself, not only after it.
         */
        fun isPastExecutionTime(schedule: TaskSchedule) = dateTimeRepository.currentTimeMillis() >= schedule.scheduledTime

        /** A one-off task that ran, or a task that ran its repeat count, runs no more. */
        fun isExcluded(schedule: TaskSchedule) = (once && schedule.executionCount > 0) ||
            (schedule.repeatCount > 0 && schedule.executionCount >= schedule.repeatCount)
    }

    /**
     * Every type but PERIODIC counts as one-off. Example: repeatCount 3 excludes at executionCount
     * 3, and repeatCount 0 sets no limit.
     */
    fun forSchedule(schedule: TaskSchedule) = Mechanism(schedule.scheduleType != ScheduleType.PERIODIC)
}
