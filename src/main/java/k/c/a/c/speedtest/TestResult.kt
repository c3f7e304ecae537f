package k.c.a.c.speedtest

/** A result a job reports to its [TestListener]. */
interface TestResult {
    /** The result as the text that is stored and sent. */
    fun resultData(): String

    /** When the result was taken, in ms; results of one moment share a report row. */
    fun time(): Long

    /** The name the result is reported under. */
    fun name(): String
}
