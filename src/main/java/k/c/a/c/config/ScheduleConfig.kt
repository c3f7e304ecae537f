package k.c.a.c.config

import library.sdk.core.common.schedule.ScheduleType

/** When and how a task runs; times in ms. */
data class ScheduleConfig(
    val scheduleType: ScheduleType,
    val initialDelay: Long,
    val repeatPeriod: Long,
    val repeatCount: Int,
    val spacingDelay: Long,
    val backoffEnabled: Boolean,
    val rescheduleForTriggers: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val isNetworkIntensive: Boolean,
    val useCrossTaskDelay: Boolean
)
