package app.task.mapper

/** Maps one value to another. */
interface Mapper<In, Out> {
    /**
     * The telemetry snapshot mappers implement this to build report rows and the installation
     * object.
     */
    fun map(input: In): Out
}
