/*
 * Maps a single traceroute hop result to and from a JSONObject. BaseResultMapper writes and reads
 * the shared result fields, and this class adds the hop, endpoint and IP keys on top of them.
 */
package k.c.a.c.json

import sdk.common.util.json.putIfNotNull
import sdk.core.engine.job.factory.result.TracerouteHopResult
import org.json.JSONObject

class TracerouteHopResultMapper: BaseResultMapper<TracerouteHopResult>() {
    override fun toJson(input: TracerouteHopResult): JSONObject {
        val common = super.writeCommonFields(input)
        // TIME is written on top of the common fields but is never read back, because fromJson
        // takes timeOfResult from the common fields.
        common.put("TIME", input.timeOfResult)
        // putIfNotNull leaves out null values, so those keys are missing from the output.
        common.putIfNotNull("JOB_RESULT_TRACEROUTE_HOP", input.hopResult)
        common.putIfNotNull("JOB_RESULT_TRACEROUTE_ENDPOINT", input.endpoint)
        common.putIfNotNull("JOB_RESULT_TRACEROUTE_IP", input.ip)
        return common
    }

    override fun fromJson(input: JSONObject): TracerouteHopResult {
        val common = super.readCommonFields(input)
        // optString returns an empty string for a missing key, so a hop field that was null when
        // written comes back as "" rather than null.
        val hopResult = input.optString("JOB_RESULT_TRACEROUTE_HOP")
        val endpoint = input.optString("JOB_RESULT_TRACEROUTE_ENDPOINT")
        val ip = input.optString("JOB_RESULT_TRACEROUTE_IP")
        return TracerouteHopResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            hopResult =  hopResult,
            endpoint = endpoint,
            ip = ip
        )
    }
}
