package task.error

/** Why a task failed. */
class TaskError
