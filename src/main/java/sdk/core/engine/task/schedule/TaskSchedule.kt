package sdk.core.engine.task.schedule

import library.sdk.core.common.schedule.ScheduleType

/** A task's schedule as configured, and the times and count of its runs so far. */
data class TaskSchedule(
    val scheduleType: ScheduleType = ScheduleType.ONCE,
    val initialDelay: Long = 0,
    val repeatPeriod: Long = 0,
    val repeatCount: Int = 0,
    val spacingDelay: Long = 0,
    val addedTime: Long = 0,
    val startingExecuteTime: Long = 0,
    val lastSuccessfulExecuteTime: Long = -1,
    val scheduledTime: Long = 0,
    val executionCount: Int = 0,
    val backoffEnabled: Boolean = false,
    val rescheduleForTriggers: Boolean = false,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true,
    val isNetworkIntensive: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val useCrossTaskDelay: Boolean = false,
    /** Whether runs are spread out (12, 42, 72 h apart) by the device's state. */
    val mustStagger: Boolean = false,
    /** When the task expires. */
    val deadline: Long = Long.MAX_VALUE,
    /** How long a run may take; 0 sets no limit. */
    val timeout: Long = 0
)
