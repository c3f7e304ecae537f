package k.c.a.c.speedtest

/** A result a job reports to its [TestListener]. */
interface TestResult {
    /** The result as the text that is stored and sent. */
    fun resultData(): String
}
