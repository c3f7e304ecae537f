/*
 * Writes the time, version, cohort and report-config fields of a NetworkInfo into a HashMap, using
 * the same keys that AppInfoConverter uses, and adds REFLECTION. Every field is written with put,
 * and none is conditional.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonSerializer
import app.measure.video.result.NetworkInfo
import java.util.HashMap

class NetworkInfoConverter: JsonSerializer<NetworkInfo, HashMap<String, Any>> {
    override fun toJson(input: NetworkInfo): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("TIME", input.time)
        put("APP_VRS_CODE", input.appVersionCode)
        put("DC_VRS_CODE", input.dcVersionCode)
        put("DB_VRS_CODE", input.dbVersionCode)
        put("ANDROID_VRS", input.androidVersion)
        put("ANDROID_SDK", input.androidSdk)
        put("CLIENT_VRS_CODE", input.clientVersionCode)
        put("COHORT_ID", input.cohortId)
        put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        put("REPORT_CONFIG_ID", input.reportConfigId)
        put("CONFIG_HASH", input.configHash)
        // REFLECTION is the only key here that the app info payload does not share.
        put("REFLECTION", input.reflection)
    }
}
