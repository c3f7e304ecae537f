/*
 * Serialises a DeviceInstallationInfo into one flat JSONObject with one putOpt per property. The
 * keys are the string literals written here, not taken from the property names. Renaming a
 * property leaves its key unchanged, and a new property appears in the JSON only once a line is
 * added for it.
 */
package app.telemetry.snapshot

import app.task.mapper.Mapper
import k.c.a.c.config.DeviceInstallationInfo
import org.json.JSONObject

/** Writes the installation under the field names; a null value leaves its key out. */
class DeviceInstallationInfoMapper : Mapper<DeviceInstallationInfo, JSONObject> {
    override fun map(input: DeviceInstallationInfo): JSONObject = JSONObject().apply {
        putOpt("model", input.model)
        putOpt("deviceBrand", input.deviceBrand)
        putOpt("modelCode", input.modelCode)
        putOpt("packageName", input.packageName)
        putOpt("androidV", input.androidV)
        putOpt("androidSdk", input.androidSdk)
        putOpt("apiLevel", input.apiLevel)
        putOpt("timeStamp", input.timeStamp)
        putOpt("apiKey", input.apiKey)
        putOpt("deviceIdHash", input.deviceIdHash)
        putOpt("installationId", input.installationId)
        putOpt("serialNumber", input.serialNumber)
        putOpt("tacCode", input.tacCode)
        putOpt("speedTestConfig", input.speedTestConfig)
        putOpt("appName", input.appName)
        putOpt("sdkVersion", input.sdkVersion)
        putOpt("allowLocation", input.allowLocation)
        putOpt("hasPrecise", input.hasPrecise)
        putOpt("hasCoarse", input.hasCoarse)
        putOpt("hasUsage", input.hasUsage)
        putOpt("configInfoCore", input.configInfoCore)
        putOpt("configInfoSpeeds", input.configInfoSpeeds)
        putOpt("configInfoWifiSpeeds", input.configInfoWifiSpeeds)
        putOpt("retries", input.retries)
        putOpt("isGpApp", input.isGpApp)
        // org.json refuses NaN and infinite numbers, so if lat or lon is such a Double, putOpt
        // throws JSONException and no object is returned.
        putOpt("lat", input.lat)
        putOpt("lon", input.lon)
        putOpt("operator", input.operator)
        putOpt("rsrp", input.rsrp)
        putOpt("simCount", input.simCount)
        putOpt("installationVersion", input.installationVersion)
    }
}
