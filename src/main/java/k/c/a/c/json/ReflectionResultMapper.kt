/*
 * Maps a reflection result. Writing copies each key and value from NetworkInfoConverter into the
 * common-fields object; reading builds NetworkInfo from twelve required upper-case keys.
 */
package k.c.a.c.json

import app.measure.video.result.NetworkInfo
import app.telemetry.snapshot.NetworkInfoConverter
import org.json.JSONObject
import sdk.core.engine.job.factory.result.ReflectionResult

/** A reflection result: the common fields, with its versions and reflection under the keys its upload sends. */
class ReflectionResultMapper : BaseResultMapper<ReflectionResult>() {
    /**
     * A converter key equal to a common key name would replace that common field.
     */
    override fun toJson(input: ReflectionResult): JSONObject = writeCommonFields(input).also { json ->
        NetworkInfoConverter().toJson(input.networkInfo).forEach { (key, value) -> json.put(key, value) }
    }

    override fun fromJson(input: JSONObject) = readCommonFields(input).run {
        ReflectionResult(id, taskId, taskName, jobType, dataEndpoint, timeOfResult, with(input) {
            // Arguments are positional and must follow NetworkInfo's constructor order; any
            // missing or unconvertible key throws JSONException.
            NetworkInfo(getLong("TIME"), getInt("APP_VRS_CODE"), getInt("DC_VRS_CODE"), getInt("DB_VRS_CODE"),
                getString("ANDROID_VRS"), getInt("ANDROID_SDK"), getInt("CLIENT_VRS_CODE"), getString("COHORT_ID"),
                getInt("REPORT_CONFIG_REVISION"), getInt("REPORT_CONFIG_ID"), getString("CONFIG_HASH"), getString("REFLECTION"))
        })
    }
}
