/*
 * Turns engine result types into report rows. Most mappers copy the result's values into one of
 * the app's record types and hand it to a fresh converter's toJson; the daily result instead
 * copies its JSON entries directly.
 */
package app.telemetry.snapshot

import app.measure.video.result.DownloadStats
import app.measure.video.result.EndpointResult
import app.measure.video.result.IpInfo
import app.measure.video.result.LatencyReport
import app.measure.video.result.SpeedMap
import app.task.mapper.Mapper
import sdk.core.engine.job.factory.result.DailyResult
import sdk.core.engine.job.factory.result.DeviceSnapshot
import sdk.core.engine.job.factory.result.DownloadSpeedResult
import sdk.core.engine.job.factory.result.LatencyResult
import sdk.core.engine.job.factory.result.PublicIpResult
import sdk.core.engine.job.factory.result.ReflectionResult
import sdk.core.engine.job.factory.result.SpeedResult

/* The report-row mappers of the results that have no mapper of their own: each goes through its converter. */

class SpeedResultMapper : Mapper<SpeedResult, Map<String, Any?>> {
    override fun map(input: SpeedResult): Map<String, Any?> = SpeedMapConverter().toJson(SpeedMap(input.speed))
}

class DownloadSpeedResultMapper : Mapper<DownloadSpeedResult, Map<String, Any?>> {
    /**
     * DownloadStats is filled by position; the slots with no value from the result get null, an
     * empty string or 0.
     */
    override fun map(input: DownloadSpeedResult): Map<String, Any?> = DownloadStatsConverter().toJson(
        DownloadStats(
            input.testDuration, input.downloadSpeed, input.downloadSpeed, input.downloadFileSize, input.timeOfResult,
            null, null, input.cdnName, "", input.downloadHost, input.threadCount, 0, null
        )
    )
}

class LatencyResultUploadMapper : Mapper<LatencyResult, Map<String, Any?>> {
    /**
     * The two leading LatencyReport fields are null, and there is one EndpointResult per endpoint,
     * in the endpoints' order.
     */
    override fun map(input: LatencyResult): Map<String, Any?> = LatencyConverter().toJson(
        LatencyReport(null, null, input.endpoints.map {
            // The ratio slot is successCount / probeCount as a float, e.g. 3 of 4 probes gives
            // 0.75; with no probes it is -1 rather than a division by zero.
            EndpointResult(
                it.name, it.url, "", it.median.toFloat(), it.median.toFloat(), it.min.toInt(), it.max.toInt(),
                it.probeCount, "", "", if (it.probeCount == 0) -1f else it.successCount.toFloat() / it.probeCount, "[]"
            )
        })
    )
}

class CoreResultItemMapper : Mapper<DeviceSnapshot, Map<String, Any?>> {
    /**
     * Only the snapshot's appInfo reaches the row.
     */
    override fun map(input: DeviceSnapshot): Map<String, Any?> = AppInfoConverter().toJson(input.appInfo)
}

class DailyResultUploadMapper : Mapper<DailyResult, Map<String, Any?>> {
    /**
     * Copies each top-level key of the values object. Nested objects and arrays stay org.json
     * values, and a JSON null comes through as JSONObject.NULL, not Kotlin null.
     */
    override fun map(input: DailyResult): Map<String, Any?> =
        input.values.let { json -> json.keys().asSequence().associateWith { json.get(it) } }
}

class PublicIpResultUploadMapper : Mapper<PublicIpResult, Map<String, Any?>> {
    override fun map(input: PublicIpResult): Map<String, Any?> = IpInfoConverter().toJson(IpInfo(input.publicIp, input.localIps))
}

class ReflectionResultUploadMapper : Mapper<ReflectionResult, Map<String, Any?>> {
    override fun map(input: ReflectionResult): Map<String, Any?> = NetworkInfoConverter().toJson(input.networkInfo)
}
