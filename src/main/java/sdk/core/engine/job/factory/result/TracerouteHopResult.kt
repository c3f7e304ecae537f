package sdk.core.engine.job.factory.result

import k.c.a.c.json.TracerouteHopResultMapper

/** One traceroute hop as it comes in; hopResult is the hop's JSON text. */
class TracerouteHopResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val hopResult: String?,
    val endpoint: String?,
    val ip: String?
) : JobResult {
    /**
     * hopResult is kept here as unparsed JSON text and may be null, as may endpoint and ip.
     */
    override fun resultData() = TracerouteHopResultMapper().toJson(this).toString()
}
