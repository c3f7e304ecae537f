/*
 * Maps a UdpResult to a flat map of UDP_* upload fields for one report row. Scalar fields are set
 * directly, while ip, host, the sent and received time lists and events go through putNullable.
 */
package app.telemetry.snapshot

import app.task.mapper.Mapper
import sdk.core.engine.job.factory.result.UdpResult
import sdk.common.util.json.putIfNotNull as putNullable
import kotlin.math.roundToLong

class UdpMapper : Mapper<UdpResult, Map<String, Any?>> {
    override fun map(input: UdpResult): Map<String, Any?> {
        val resultsMap = HashMap<String, Any?>()
        resultsMap["UDP_TEST_NAME"] = input.testName
        resultsMap["UDP_TARGET_SEND_KBPS"] = input.targetSendKbps
        resultsMap["UDP_PAYLOAD_SIZE"] = input.payloadSize
        resultsMap["UDP_PACKETS_SENT"] = input.packetsSent
        resultsMap.putNullable("UDP_IP", input.ip)
        resultsMap.putNullable("UDP_HOST", input.host)
        resultsMap.putNullable("UDP_SENT_TIMES", input.sentTimes)
        resultsMap.putNullable("UDP_RECEIVED_TIMES", input.receivedTimes)
        // Rounds to the nearest Long with ties going up, so 2.5 becomes 3 and 2.4 becomes 2.
        resultsMap["UDP_ECHO_FACTOR"] = input.echoFactor.roundToLong()
        // The flag is sent as 1 or 0, not as a boolean.
        resultsMap["UDP_NETWORK_CHANGED"] = if (input.isNetworkChanged) 1 else 0
        resultsMap.putNullable("UDP_EVENTS", input.events)

        return resultsMap
    }
}
