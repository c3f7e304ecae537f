package k.c.a.c.speedtest

/** A result a job reports to its [TestListener]. */
interface TestResult {
    /** The result as the JSON text that is stored and sent to the app. */
    fun resultData(): String
}
