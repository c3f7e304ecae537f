package app.task.schedule

/** The commands sent to the SDK, under the bundle key "EXECUTION_TYPE". */
enum class CommandType {
    /**
     * INITIALISE_TASKS reschedules every task, and SCHEDULE_TASKS reschedules one (see
     * CommandBundleCreator).
     */
    INITIALISE_SDK,
    INITIALISE_TASKS,
    STOP_MONITORING,
    ENABLE_SDK,
    SET_API_KEY,
    SCHEDULE_TASKS,
    RESET_STATE,
    STOP_SERVICE,
    CLEAR_DATA,
    REQUEST_CONFIG,
    SET_COLLECTION_CONSENT,
    FLUSH_DATA,
    STOP_ALL_TASKS,
    SET_DEVICE_VISIBILITY,
    COLLECT_DATA,
    STOP_TASK
}
