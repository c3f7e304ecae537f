/*
 * Maps a core result's app info to a flat JSON object and reads it back from the whole result
 * object, since CoreResultMapper stores these keys beside the common fields.
 */
package k.c.a.c.json

import app.measure.video.result.AppInfo
import app.telemetry.snapshot.AppInfoConverter
import org.json.JSONObject
import sdk.common.util.json.optLongOrNull
import sdk.common.util.json.optStringOrNull

/** The app info of a core result, under the keys its upload sends; the permission and player keys may be absent. */
class ResultValueMapper : JsonConverter<AppInfo, JSONObject> {
    override fun toJson(input: AppInfo) = JSONObject(AppInfoConverter().toJson(input))

    override fun fromJson(input: JSONObject) = with(input) {
        // The first twelve keys, through NETWORK_ROAMING, are required. Roaming is stored as an
        // int and is true only for 1; the permission values are read as Long and narrowed to Int,
        // null when absent.
        AppInfo(getString("COHORT_ID"), getInt("APP_VRS_CODE"), getInt("DC_VRS_CODE"), getInt("DB_VRS_CODE"),
            getString("ANDROID_VRS"), getInt("ANDROID_SDK"), getInt("CLIENT_VRS_CODE"), getInt("REPORT_CONFIG_REVISION"),
            getInt("REPORT_CONFIG_ID"), getString("CONFIG_HASH"), getLong("TIME"), getInt("NETWORK_ROAMING") == 1,
            optLongOrNull("PM_READ_PHONE_STATE")?.toInt(), optLongOrNull("PM_ACCESS_FINE_LOCATION")?.toInt(),
            optLongOrNull("PM_ACCESS_COARSE_LOCATION")?.toInt(), optLongOrNull("PM_ACCESS_BACKGROUND_LOCATION")?.toInt(),
            optStringOrNull("EXOPLAYER_VERSION"))
    }
}
