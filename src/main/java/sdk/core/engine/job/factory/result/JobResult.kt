package sdk.core.engine.job.factory.result

import k.c.a.c.speedtest.TestResult

/** The fields every stored job result has, written and read by BaseResultMapper. */
interface JobResult : TestResult {
    val id: Long
    val taskId: Long
    val taskName: String
    val jobType: String
    override val dataEndpoint: String
    val timeOfResult: Long

    /**
     * Ids go out as text, e.g. id 42 gives "42".
     */
    override fun resultId() = id.toString()

    override fun time() = timeOfResult

    /**
     * The job type serves as the name, not taskName.
     */
    override fun name() = jobType
}
