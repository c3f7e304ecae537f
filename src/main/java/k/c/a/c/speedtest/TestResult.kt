package k.c.a.c.speedtest

/** A result a job reports to its [TestListener]. */
interface TestResult {
    /** The id the result is sent under. */
    fun resultId(): String

    /** The result as JSON, as it is sent to the app. */
    fun resultData(): String
}
