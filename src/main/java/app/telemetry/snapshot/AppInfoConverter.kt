/*
 * Flattens an AppInfo into a string-keyed HashMap of report fields through the JsonSerializer
 * contract, one key per property. Version, config, cohort and time fields are written with put,
 * while the permission flags and the player library version go through putIfNotNull.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonSerializer
import app.measure.video.result.AppInfo
import sdk.common.util.json.putIfNotNull
import java.util.HashMap

class AppInfoConverter: JsonSerializer<AppInfo, HashMap<String, Any>> {
    override fun toJson(input: AppInfo) = HashMap<String, Any>().apply {
        put("COHORT_ID", input.cohortId)
        put("APP_VRS_CODE", input.appVersionCode)
        put("DC_VRS_CODE", input.dcVersionCode)
        put("DB_VRS_CODE", input.dbVersionCode)
        put("ANDROID_VRS", input.androidVersion)
        put("ANDROID_SDK", input.androidSdk)
        put("CLIENT_VRS_CODE", input.clientVersionCode)
        put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        put("REPORT_CONFIG_ID", input.reportConfigId)
        put("CONFIG_HASH", input.configHash)
        put("TIME", input.time)
        // Roaming is stored as the integer 1 or 0 rather than as a boolean, so readers of the
        // payload compare against numbers.
        put("NETWORK_ROAMING", if (input.networkRoaming) 1 else 0)
        putIfNotNull("PM_READ_PHONE_STATE", input.readPhoneState)
        putIfNotNull("PM_ACCESS_FINE_LOCATION", input.accessFineLocation)
        putIfNotNull("PM_ACCESS_COARSE_LOCATION", input.accessCoarseLocation)
        putIfNotNull("PM_ACCESS_BACKGROUND_LOCATION", input.accessBackgroundLocation)
        putIfNotNull("EXOPLAYER_VERSION", input.exoplayerVersion)
    }
}
