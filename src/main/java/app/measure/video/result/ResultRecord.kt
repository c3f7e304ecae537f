/*
 * Wraps the test's values as a TestResult. The Builder holds the values and build() passes it to
 * the private constructor. resultData turns the builder's declared fields into one JSON object.
 * The timestamp serves as both the time and, as text, the id.
 */
package app.measure.video.result

import k.c.a.c.speedtest.TestResult
import org.json.JSONObject

/** The headless video test's result; stored as a JSON object of its fields. */
class ResultRecord private constructor(private val fields: Builder) : TestResult {
    /**
     * Reflection reads Builder's declared fields, so a new constructor property is stored with no
     * extra code; the JSON keys are the property names.
     */
    override fun resultData(): String = JSONObject().also { json ->
        Builder::class.java.declaredFields.forEach { it.isAccessible = true; json.put(it.name, it.get(fields)) }
    }.toString()

    override fun time() = fields.timestamp

    override fun name() = fields.jobType

    /**
     * Records with equal timestamps share an id; a timestamp of 5000 gives the id "5000".
     */
    override fun resultId() = time().toString()

    /** The result's values; -1 (or empty) where the test measured nothing. */
    class Builder(
        val timestamp: Long, val timeOfEndOfTest: Long, val taskName: String, val jobType: String, val testSequence: String,
        val offsetFromTestStart: Long, val bytesDownloaded: Long, val bytesUploaded: Long, val idleLatencyMs: Int,
        val idleJitterMs: Int, val packetLossEstimate: Int, val packetsSent: Int, val ip: String, val macAddress: String,
        val platform: String, val networkType: String, val vpnIndicator: String, val locationLatitude: Int,
        val locationAccuracy: Boolean, val locationSource: String, val isLocationEnabled: Boolean, val ipv6: String,
        val deviceType: String, val rtt: Long, val videoResultCode: Int, val videoClientIp: String, val videoConnectTime: Int,
        val videoDateStart: Int, val videoProgram: String, val videoServerIp: Int, val videoServerSentBytes: Int,
        val videoServerTime: Double, val videoTotalTime: Double, val videoTransferTime: Double, val videoTimeToFirstByte: Int,
        val videoBytesDownloaded: Int, val videoDnsTime: Int, val videoUrlSuffix: String, val videoDuration: Int,
        val videoBuffering: Int
    ) {
        // This is the only way to create a record, because the constructor is private.
        fun build() = ResultRecord(this)
    }
}
