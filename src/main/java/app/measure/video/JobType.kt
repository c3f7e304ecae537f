package app.measure.video

/** The jobs a task names; TaskFactory builds them by ordinal, so the order is fixed. */
enum class JobType {
    CONFIG_UPDATE,
    DEVICE_INFO,
    DEPENDENCY_INFO,
    SPEED_TEST,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    SEND_RESULTS,
    SEND_DAILY_RESULTS,
    SEND_TASK_RESULTS,
    LOCATION,
    CACHED_LOCATION,
    BACKGROUND_LOCATION,
    UDP,
    VIDEO,
    NEW_VIDEO,
    PUBLIC_IP,
    SDK_INFO,
    TRACEROUTE,
    IP_LOCATION,
    JOB_RESULT_CLEANUP,
    DATA_USAGE;

    companion object {
        /**
         * This is an exact, case-sensitive match on the constant name. An unknown name gives null,
         * where valueOf would throw.
         */
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
