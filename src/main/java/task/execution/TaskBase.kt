/*
 * Defines the contract for a config-backed task: a tag, an optional listener, a validity check,
 * applying config JSON, running and recording execution, with both repositories open to
 * subclasses.
 */
package task.execution

import task.error.TaskError
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository

/**
 * Base class for a task that works with the stored config.
 */
abstract class TaskBase(val configRepository: ConfigRepository, val dateTimeRepository: DateTimeRepository) {

    abstract fun getTag(): String

    abstract fun getListener(): Listener?

    abstract fun hasValidConfig(): Boolean

    abstract fun applyConfig(configJson: String, isJobExecution: Boolean, mustReschedule: Boolean)

    /**
     * Callers that omit the argument request rescheduling.
     */
    abstract fun run(mustReschedule: Boolean = true)

    abstract fun markExecuted()

    interface Listener {
        fun onSuccess()

        fun onFailure(error: TaskError)
    }
}
