package sdk.core.engine.job.factory.result

import k.c.a.c.json.LatencyResultMapper
import k.c.a.c.json.LatencyValueMapper

/** The latency job's result: one value per probed endpoint. */
data class LatencyResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val endpoints: List<LatencyValue>
) : JobResult {
    /**
     * JsonResultMapper reads this text back for SPEED_TEST jobs with the same mapper pair, so a
     * change to either side needs the other.
     */
    override fun resultData() = LatencyResultMapper(LatencyValueMapper()).toJson(this).toString()
}

/** Round-trip times to one endpoint, in ms; -1 when no probe succeeded. */
data class LatencyValue(
    val name: String,
    val url: String,
    val median: Long,
    val min: Long,
    val max: Long,
    val successCount: Int,
    val probeCount: Int
)
