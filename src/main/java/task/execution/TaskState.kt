package task.execution

/** What the decider says to do with a task now. */
enum class TaskState {
    DO_NOTHING,
    DO_NOT_HAVE_CONSENT,
    SCHEDULE,
    WAITING_FOR_TRIGGERS,
    /**
     * EXECUTE_IMMEDIATELY and EXECUTE_LATER both go to the executor without ignoring the delay.
     */
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    EXECUTE_LATER
}
