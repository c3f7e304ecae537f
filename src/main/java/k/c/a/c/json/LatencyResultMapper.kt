/*
 * Maps a latency result to JSON, its endpoints as an array under latency_endpoints whose elements
 * LatencyValueMapper writes and reads.
 */
package k.c.a.c.json

import org.json.JSONArray
import org.json.JSONObject
import sdk.core.engine.job.factory.result.LatencyResult

class LatencyResultMapper(private val valueMapper: LatencyValueMapper) : BaseResultMapper<LatencyResult>() {
    override fun fromJson(input: JSONObject): LatencyResult {
        val common = readCommonFields(input)
        // getJSONArray throws when the key is missing; an empty array gives an empty endpoint
        // list.
        val values = input.getJSONArray("latency_endpoints")
        return LatencyResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            endpoints = (0 until values.length()).map { valueMapper.fromJson(values.getJSONObject(it)) }
        )
    }

    /**
     * Endpoints keep their list order in the array.
     */
    override fun toJson(input: LatencyResult): JSONObject = writeCommonFields(input)
        .put("latency_endpoints", JSONArray(input.endpoints.map { valueMapper.toJson(it) }))
}
