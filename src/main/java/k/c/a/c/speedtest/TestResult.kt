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
}
