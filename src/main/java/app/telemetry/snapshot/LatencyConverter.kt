/*
 * Flattens a LatencyReport into a HashMap in which the report-wide unreliable flag and events sit
 * beside eleven numbered keys per endpoint. Every value, including each endpoint's fields, goes
 * through putIfNotNull.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonSerializer
import app.measure.video.result.LatencyReport
import sdk.common.util.json.putIfNotNull
import java.util.HashMap

class LatencyConverter: JsonSerializer<LatencyReport, HashMap<String, Any>> {
    override fun toJson(input: LatencyReport): HashMap<String, Any> = HashMap<String, Any>().apply {
        putIfNotNull("SP_LAT_UNRELIABLE", input.unreliable)
        putIfNotNull("SP_LAT_EVENTS", input.events)
        // The index is zero-based and follows list order, so reordering the endpoints changes
        // which keys their values land under.
        input.endpoints.forEachIndexed { index, value ->
            putIfNotNull(latencyKey(index, "_NAME"), value.name)
            putIfNotNull(latencyKey(index, "_URL"), value.url)
            putIfNotNull(latencyKey(index, "_MEAN"), value.mean)
            putIfNotNull(latencyKey(index, "_MEDIAN"), value.median)
            putIfNotNull(latencyKey(index, "_SUCC"), value.successCount)
            putIfNotNull(latencyKey(index, "_MAX"), value.max)
            putIfNotNull(latencyKey(index, "_MIN"), value.min)
            putIfNotNull(latencyKey(index, "_FULL"), value.full)
            putIfNotNull(latencyKey(index, "_NR"), value.nr)
            putIfNotNull(latencyKey(index, "_IP"), value.ip)
            putIfNotNull(latencyKey(index, "_HOST"), value.host)
        }
    }

    /**
     * Index 0 with suffix _MEAN yields SP_HTTP_LAT_0_MEAN.
     */
    fun latencyKey(index: Int, suffix: String) = "SP_HTTP_LAT_" + index + suffix
}
