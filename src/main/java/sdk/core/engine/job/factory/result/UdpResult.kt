package sdk.core.engine.job.factory.result

import k.c.a.c.json.UdpResultMapper

/**
 * A UDP test: sentTimes and receivedTimes (JSON arrays, ms from the start, by sequence number)
 * give loss, latency and jitter. The telemetry UdpMapper reads the same fields as ipAddress and
 * networkChanged.
 */
data class UdpResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val packetsSent: Int,
    val payloadSize: Int,
    val targetSendKbps: Int,
    val echoFactor: Float,
    val providerName: String?,
    val ip: String?,
    val host: String?,
    val sentTimes: String?,
    val receivedTimes: String?,
    val traffic: String?,
    val isNetworkChanged: Boolean,
    val events: String?,
    val testName: String
) : JobResult {
    /**
     * Renaming ip or isNetworkChanged affects UdpResultMapper and also the telemetry UdpMapper,
     * which reads them as ipAddress and networkChanged.
     */
    override fun resultData() = UdpResultMapper().toJson(this).toString()
}
