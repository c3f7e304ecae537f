/*
 * Parses a UDP progress result from raw JSON text. It only deserializes and reads every field
 * itself, including the lowercase common keys, without using BaseResultMapper.
 */
package k.c.a.c.json

import sdk.core.engine.job.factory.result.UdpProgressResult
import org.json.JSONObject

class UdpProgressResultMapper : JsonDeserializer<UdpProgressResult, String> {

    /**
     * Every field is read with a get* accessor, so any missing key or value of the wrong type
     * makes this throw JSONException. No field is optional.
     */
    override fun fromJson(input: String): UdpProgressResult {
        // Malformed JSON text throws JSONException here, before any field is read.
        val json = JSONObject(input)
        return with(json) {
            UdpProgressResult(
                id = getLong("id"),
                taskId = getLong("task_id"),
                taskName = getString("task_name"),
                jobType = getString("job_type"),
                dataEndpoint = getString("data_endpoint"),
                timeOfResult = getLong("time_of_result"),
                isSendingResult = getBoolean("JOB_RESULT_KEY_IS_SENDING_RESULT"),
                payloadLength = getInt("JOB_RESULT_PAYLOAD_LENGTH"),
                echoFactor = getInt("JOB_RESULT_ECHO_FACTOR"),
                sequenceNumber = getInt("JOB_RESULT_SEQUENCE_NUMBER"),
                echoSequenceNumber = getInt("JOB_RESULT_ECHO_SEQUENCE_NUMBER"),
                elapsedSendTime = getLong("JOB_RESULT_ELAPSED_SEND_TIME"),
                sendTime = getLong("JOB_RESULT_SEND_TIME"),
                elapsedReceivedTime = getLong("JOB_RESULT_ELAPSED_RECEIVED_TIME"),
                testId = getString("JOB_RESULT_TEST_ID").toByteArray(),
                url = getString("JOB_RESULT_URL"),
                testName = getString("JOB_RESULT_TEST_NAME"),
            )
        }
    }
}
