package k.c.a.c.json

import sdk.common.util.json.optFloatOrNull
import sdk.common.util.json.optStringOrNull
import sdk.common.util.json.putIfNotNull
import sdk.core.engine.job.factory.result.UdpResult
import org.json.JSONObject

/**
 * Maps a UDP test result to and from a JSONObject, using BaseResultMapper for the shared fields.
 * The packet counts, payload size, target rate, network-changed flag and test name are required on
 * reading. Null text fields are left out when writing and come back as null when reading.
 */
class UdpResultMapper : BaseResultMapper<UdpResult>() {
    /**
     * The getInt, getBoolean and getString reads throw JSONException when their key is missing.
     * The optXOrNull reads return null instead.
     */
    override fun fromJson(input: JSONObject): UdpResult {
        val common = super.readCommonFields(input)
        // A missing echo factor becomes 0.0f rather than null, so a result without that key still
        // builds.
        return UdpResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            packetsSent = input.getInt("JOB_RESULT_PACKETS_SENT"),
            payloadSize = input.getInt("JOB_RESULT_PAYLOAD_SIZE"),
            targetSendKbps = input.getInt("JOB_RESULT_TARGET_SEND_KBPS"),
            echoFactor = input.optFloatOrNull("JOB_RESULT_ECHO_FACTOR") ?: 0.0f,
            providerName = input.optStringOrNull("JOB_RESULT_PROVIDER_NAME"),
            ip = input.optStringOrNull("JOB_RESULT_IP"),
            host = input.optStringOrNull("JOB_RESULT_HOST"),
            sentTimes = input.optStringOrNull("JOB_RESULT_SENT_TIMES"),
            receivedTimes = input.optStringOrNull("JOB_RESULT_RECEIVED_TIMES"),
            traffic = input.optStringOrNull("JOB_RESULT_TRAFFIC"),
            isNetworkChanged = input.getBoolean("JOB_RESULT_NETWORK_CHANGED"),
            events = input.optStringOrNull("JOB_RESULT_EVENTS"),
            testName = input.getString("JOB_RESULT_TEST_NAME")
        )

    }

    override fun toJson(input: UdpResult): JSONObject {
        val common = super.writeCommonFields(result = input)
        common.put("JOB_RESULT_PACKETS_SENT", input.packetsSent)
        common.put("JOB_RESULT_PAYLOAD_SIZE", input.payloadSize)
        common.put("JOB_RESULT_TARGET_SEND_KBPS", input.targetSendKbps)
        // The echo factor is always written, so a result written by toJson keeps its value through
        // fromJson.
        common.put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
        // Each putIfNotNull field is left out when null. fromJson reads it with optStringOrNull,
        // so it comes back as null.
        common.putIfNotNull("JOB_RESULT_PROVIDER_NAME", input.providerName)
        common.putIfNotNull("JOB_RESULT_IP", input.ip)
        common.putIfNotNull("JOB_RESULT_HOST", input.host)
        common.putIfNotNull("JOB_RESULT_SENT_TIMES", input.sentTimes)
        common.putIfNotNull("JOB_RESULT_RECEIVED_TIMES", input.receivedTimes)
        common.putIfNotNull("JOB_RESULT_TRAFFIC", input.traffic)
        // The network-changed flag and the test name are always written, which matches fromJson
        // requiring them.
        common.put("JOB_RESULT_NETWORK_CHANGED", input.isNetworkChanged)
        common.putIfNotNull("JOB_RESULT_EVENTS", input.events)
        common.put("JOB_RESULT_TEST_NAME", input.testName)
        return common
    }
}
