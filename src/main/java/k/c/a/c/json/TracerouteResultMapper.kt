/*
 * Maps a full traceroute result to and from a JSONObject. Hops and events are stored as JSON
 * arrays. On reading they are taken as strings and parsed back into JSONArray instances.
 */
package k.c.a.c.json

import sdk.common.util.json.putIfNotNull
import sdk.core.engine.job.factory.result.TracerouteResult
import org.json.JSONArray
import org.json.JSONObject

class TracerouteResultMapper : BaseResultMapper<TracerouteResult>() {

    override fun toJson(input: TracerouteResult): JSONObject {
        val common = super.writeCommonFields(input)
        common.put("TIME", input.timeOfResult)
        // The hop and event arrays are stored as nested JSON values, and a null array means the
        // key is left out.
        common.putIfNotNull("TRACEROUTE", input.hops)
        common.putIfNotNull("TR_EVENTS", input.events)
        common.putIfNotNull("TR_ENDPOINT", input.endpoint)
        common.putIfNotNull("TR_IP_ADDRESS", input.ip)
        return common
    }

    override fun fromJson(input: JSONObject): TracerouteResult {
        val common = super.readCommonFields(input)
        // optString gives the array's JSON text, which is parsed again below. Both TRACEROUTE and
        // TR_EVENTS must be present, because an absent key gives "", which the JSONArray
        // constructor cannot parse.
        val hops = input.optString("TRACEROUTE")
        val events = input.optString("TR_EVENTS")
        // When the endpoint or IP key is missing, the value is "" instead of null.
        val endpoint = input.optString("TR_ENDPOINT")
        val ip = input.optString("TR_IP_ADDRESS")
        return TracerouteResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            hops = JSONArray(hops),
            events = JSONArray(events),
            endpoint = endpoint,
            ip = ip,
        )
    }
}
