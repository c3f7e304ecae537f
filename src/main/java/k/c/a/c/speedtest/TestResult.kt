package k.c.a.c.speedtest

/** A result a job reports to its [TestListener]. */
interface TestResult
