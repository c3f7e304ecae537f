package task.execution

/** One way of running a task at its time: the executor, an alarm or a scheduled job. */
interface TaskScheduler {
    /**
     * TaskManager passes ignoreDelay true only for EXECUTE_IMMEDIATELY_IGNORE_DELAY.
     */
    fun scheduleTask(task: Task, ignoreDelay: Boolean)
    fun removeTask(task: Task)
    fun cancelTask(task: Task)
}
