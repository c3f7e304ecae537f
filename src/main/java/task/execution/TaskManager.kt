package task.execution

/** Starts the configured tasks. */
class TaskManager(private val taskConfigScheduler: TaskConfigScheduler) {
    /** Stores the current config's tasks as the scheduled ones. */
    fun scheduleTasks() = taskConfigScheduler.rescheduleTasks()

    fun start() = scheduleTasks()
}
