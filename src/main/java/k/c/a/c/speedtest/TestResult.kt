package k.c.a.c.speedtest

/** A result a job reports to its [TestListener]. */
interface TestResult {
    /** The id the result is sent under. */
    fun resultId(): String

    /** The result as JSON, as it is sent to the app. */
    fun resultData(): String

    /** When the result was taken, in ms; results of one moment share a report row. */
    fun time(): Long

    /** The name the result is reported under. */
    fun name(): String

    /** Where the result's task sends its data; empty when it names none. */
    val dataEndpoint: String get() = ""

    /** Drops a result that has nowhere to go; a result that holds nothing more does nothing. */
    fun discard() {}
}
