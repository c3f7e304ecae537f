package task.execution

/** Where a task's run stands. */
enum class TaskStatus {
    /**
     * Stored by name; an unknown name reads back as WAITING_FOR_TRIGGERS.
     */
    WAITING_FOR_TRIGGERS, STARTED, ERROR, STOPPED
}
