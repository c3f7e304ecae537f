package library.sdk.core.common.schedule

enum class ScheduleType {
    /**
     * Names are matched exactly, so renaming a constant makes stored names read as UNKNOWN.
     */
    UNKNOWN, ONCE, PERIODIC;

    companion object {
        /** An absent or unknown name reads as UNKNOWN. */
        @JvmStatic
        fun fromString(name: String?): ScheduleType = values().firstOrNull { it.name == name } ?: UNKNOWN
    }
}
