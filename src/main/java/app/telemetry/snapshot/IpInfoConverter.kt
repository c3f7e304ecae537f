/*
 * Puts the public IP and the list of local IPs from an IpInfo into a HashMap, both through
 * putIfNotNull.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonSerializer
import app.measure.video.result.IpInfo
import sdk.common.util.json.putIfNotNull
import java.util.HashMap

class IpInfoConverter: JsonSerializer<IpInfo, HashMap<String, Any>> {
    override fun toJson(input: IpInfo): HashMap<String, Any> = HashMap<String, Any>().apply {
        putIfNotNull("PUBLIC_IP", input.publicIp)
        putIfNotNull("LOCAL_IPS", input.localIps)
    }
}
