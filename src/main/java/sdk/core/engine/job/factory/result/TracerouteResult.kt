package sdk.core.engine.job.factory.result

import k.c.a.c.json.TracerouteResultMapper
import org.json.JSONArray

/** A traceroute: its hops and events in order, to the endpoint at ip. */
class TracerouteResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val hops: JSONArray?,
    val events: JSONArray?,
    val endpoint: String?,
    val ip: String?
) : JobResult {
    /**
     * hops and events stay JSONArray and may be null. TracerouteResultMapper builds fresh JSON
     * text on each call.
     */
    override fun resultData() = TracerouteResultMapper().toJson(this).toString()
}
