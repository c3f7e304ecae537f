package library.sdk.core.common.database.records

import library.sdk.core.common.schedule.ScheduleType

/** One row of a task table; triggers and jobs are stored as comma-separated names. */
data class TaskEntity(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executeTriggers: String,
    val interruptionTriggers: String,
    val initialDelay: Long,
    val repeatPeriod: Long,
    val spacingDelayInMillis: Long,
    val repeatCount: Int,
    val jobs: String,
    val scheduleType: ScheduleType,
    val addedTime: Long,
    val startingExecuteTime: Long,
    val lastSuccessfulExecuteTime: Long,
    val scheduleTime: Long,
    val currentExecuteCount: Int,
    val state: String,
    val backoffEnabled: Boolean,
    val rescheduleForTriggers: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val isScheduledInPipeline: Boolean,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String,
    val useCrossTaskDelay: Boolean
)
