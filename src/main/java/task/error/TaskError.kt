package task.error

/** Why a task failed. */
open class TaskError
