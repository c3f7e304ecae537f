package task.scheduling

/** The clock the SDK reads. */
class DateTimeRepository {
    /**
     * Wall-clock time, so it jumps when the device clock is changed.
     */
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
