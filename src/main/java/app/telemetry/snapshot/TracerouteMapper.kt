/*
 * Flattens a TracerouteResult into upload keys. TIME is always set, while hops and events become
 * text through toString() and go through putNullable together with endpoint and ip.
 */
package app.telemetry.snapshot

import app.task.mapper.Mapper
import sdk.core.engine.job.factory.result.TracerouteResult
import sdk.common.util.json.putIfNotNull as putNullable

class TracerouteMapper : Mapper<TracerouteResult, Map<String, Any?>> {
    override fun map(input: TracerouteResult): Map<String, Any?> {
        val resultsMap = HashMap<String, Any?>()
        resultsMap["TIME"] = input.timeOfResult
        resultsMap.putNullable("TRACEROUTE", input.hops?.toString())
        resultsMap.putNullable("TR_EVENTS", input.events?.toString())
        resultsMap.putNullable("TR_ENDPOINT", input.endpoint)
        resultsMap.putNullable("TR_IP_ADDRESS", input.ip)

        return resultsMap
    }
}
