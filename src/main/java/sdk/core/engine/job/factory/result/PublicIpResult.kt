package sdk.core.engine.job.factory.result

import k.c.a.c.json.PublicIpResultMapper

/** The device's public IP and local addresses; ipLocation is the server's answer on the address. */
data class PublicIpResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val publicIp: String?,
    val localIps: String?,
    val ipLocation: String?
) : JobResult {
    /**
     * The three address fields may be null. PublicIpResultMapper turns the object into JSON text
     * on each call.
     */
    override fun resultData() = PublicIpResultMapper().toJson(this).toString()
}
