/*
 * One UDP packet event, flattened into a JSON object by resultData. The JobResult fields go under
 * snake_case keys and the packet fields under JOB_RESULT_ keys. Each call builds a new object.
 */
package sdk.core.engine.job.factory.result

import org.json.JSONObject

/** One UDP packet sent or echo received, as UdpProgressResultMapper reads it. */
class UdpProgressResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val isSendingResult: Boolean,
    val payloadLength: Int,
    val echoFactor: Int,
    val sequenceNumber: Int,
    val echoSequenceNumber: Int,
    val elapsedSendTime: Long,
    val sendTime: Long,
    val elapsedReceivedTime: Long,
    val testId: ByteArray,
    val url: String,
    val testName: String
) : JobResult {
    /**
     * String(testId) decodes the bytes as UTF-8, and malformed sequences become replacement
     * characters, so the raw testId bytes cannot always be recovered from the JSON. All other
     * fields are written as they are, including zero sequence numbers and times.
     */
    override fun resultData(): String = JSONObject()
        .put("id", id).put("task_id", taskId).put("task_name", taskName).put("job_type", jobType)
        .put("data_endpoint", dataEndpoint).put("time_of_result", timeOfResult)
        .put("JOB_RESULT_KEY_IS_SENDING_RESULT", isSendingResult)
        .put("JOB_RESULT_PAYLOAD_LENGTH", payloadLength)
        .put("JOB_RESULT_ECHO_FACTOR", echoFactor)
        .put("JOB_RESULT_SEQUENCE_NUMBER", sequenceNumber)
        .put("JOB_RESULT_ECHO_SEQUENCE_NUMBER", echoSequenceNumber)
        .put("JOB_RESULT_ELAPSED_SEND_TIME", elapsedSendTime)
        .put("JOB_RESULT_SEND_TIME", sendTime)
        .put("JOB_RESULT_ELAPSED_RECEIVED_TIME", elapsedReceivedTime)
        .put("JOB_RESULT_TEST_ID", String(testId))
        .put("JOB_RESULT_URL", url)
        .put("JOB_RESULT_TEST_NAME", testName)
        .toString()
}
