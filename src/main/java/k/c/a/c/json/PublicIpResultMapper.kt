/*
 * Maps a public IP result: the common fields plus the public IP, local IPs and IP location under
 * upper-case keys.
 */
package k.c.a.c.json

import org.json.JSONObject
import sdk.common.util.json.optStringOrNull
import sdk.common.util.json.putIfNotNull
import sdk.core.engine.job.factory.result.PublicIpResult

class PublicIpResultMapper : BaseResultMapper<PublicIpResult>() {
    /**
     * The three IP fields are written with putIfNotNull and read back with optStringOrNull under
     * the same keys.
     */
    override fun toJson(input: PublicIpResult): JSONObject = writeCommonFields(input)
        .putIfNotNull("PUBLIC_IP", input.publicIp)
        .putIfNotNull("LOCAL_IPS", input.localIps)
        .putIfNotNull("IP_LOCATION", input.ipLocation)

    /**
     * Common fields are passed positionally, so their order follows PublicIpResult's constructor.
     */
    override fun fromJson(input: JSONObject): PublicIpResult {
        val common = readCommonFields(input)
        return PublicIpResult(
            common.id, common.taskId, common.taskName, common.jobType, common.dataEndpoint, common.timeOfResult,
            input.optStringOrNull("PUBLIC_IP"), input.optStringOrNull("LOCAL_IPS"), input.optStringOrNull("IP_LOCATION")
        )
    }
}
