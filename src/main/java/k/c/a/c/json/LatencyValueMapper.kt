/*
 * Maps one endpoint's latency summary to a flat JSON object with snake_case keys.
 */
package k.c.a.c.json

import org.json.JSONObject
import sdk.core.engine.job.factory.result.LatencyValue

class LatencyValueMapper : JsonConverter<LatencyValue, JSONObject> {
    override fun toJson(input: LatencyValue): JSONObject = JSONObject()
        .put("name", input.name)
        .put("url", input.url)
        .put("median", input.median)
        .put("min", input.min)
        .put("max", input.max)
        .put("success_count", input.successCount)
        .put("probe_count", input.probeCount)

    /**
     * Arguments are positional, so their order must follow LatencyValue's constructor; every key
     * is required, and a missing one throws JSONException.
     */
    override fun fromJson(input: JSONObject) = LatencyValue(
        input.getString("name"),
        input.getString("url"),
        input.getLong("median"),
        input.getLong("min"),
        input.getLong("max"),
        input.getInt("success_count"),
        input.getInt("probe_count")
    )
}
