/*
 * Builds an org.json JSONObject that describes the device, its terms-of-service network
 * identifiers and location, its permission states and its feature switches. toJson calls put for
 * required fields and putIfNotNull for optional ones. The four permission flags pass through the
 * booleanToCode extension, so they come out as integer codes.
 */
package app.telemetry.snapshot

import app.common.config.DeviceInfo
import k.c.a.c.json.JsonSerializer
import org.json.JSONObject
import sdk.common.util.json.putIfNotNull

class DeviceInfoConverter: JsonSerializer<DeviceInfo, JSONObject> {
    override fun toJson(input: DeviceInfo) = JSONObject().apply {
        put("MODEL", input.model)
        put("MANUFACTURER", input.manufacturer)
        put("TOS_APP_VERSION_CODE", input.tosAppVersionCode)
        put("PHONE_TYPE", input.phoneType)
        put("TOS_TIME", input.tosTime)
        put("CLIENT_CODE", input.clientCode)
        put("DEVICE_ID", input.deviceId)
        put("DEVICE_ID_TIME", input.deviceIdTime)
        put("SERIAL", input.serial)
        put("PACKAGE_NAME", input.packageName)
        put("ANDROID_TARGET_SDK", input.androidTargetSdk)
        putIfNotNull("MANUFACTURER_CODE", input.manufacturerCode)
        putIfNotNull("TOS_NETWORK_ID", input.tosNetworkId)
        putIfNotNull("TOS_NETWORK_ID_SIM", input.tosNetworkIdSim)
        putIfNotNull("TYPE_ALLOCATION_CODE", input.typeAllocationCode)
        // Permission codes use 0 and -1, while the feature switches below use 1 and 0. A reader of
        // the payload must keep the two schemes apart.
        putIfNotNull("PM_READ_PHONE_STATE", input.readPhoneState.booleanToCode())
        putIfNotNull("PM_ACCESS_FINE_LOCATION", input.accessFineLocation.booleanToCode())
        putIfNotNull("PM_ACCESS_COARSE_LOCATION", input.accessCoarseLocation.booleanToCode())
        putIfNotNull("PM_ACCESS_BACKGROUND_LOCATION", input.accessBackgroundLocation.booleanToCode())
        put("IS_CORE_ENABLED", if (input.coreEnabled) 1 else 0)
        put("IS_SPEED_CELL_ENABLED", if (input.speedCellEnabled) 1 else 0)
        put("IS_SPEED_WIFI_ENABLED", if (input.speedWifiEnabled) 1 else 0)
        put("TOS_GOOGLE_PLAY_SERVICES_VERSION", input.googlePlayServicesVersion)
        putIfNotNull("TOS_SB_NETWORK_ID", input.tosSbNetworkId)
        putIfNotNull("TOS_NETWORK_NAME", input.tosNetworkName)
        putIfNotNull("TOS_NETWORK_NAME_SIM", input.tosNetworkNameSim)
        putIfNotNull("TOS_LATITUDE", input.tosLatitude)
        putIfNotNull("TOS_LONGITUDE", input.tosLongitude)
        // Because of the elvis fallback, PHONE_COUNT always receives a value, and -1 stands for an
        // unknown count.
        putIfNotNull("PHONE_COUNT", input.phoneCount ?: -1)
        put("SDK_GENERATION", input.sdkGeneration)
    }

    // Granted maps to 0, denied to -1, unknown stays null
    fun Boolean?.booleanToCode(): Int? = when (this) {
        true -> 0
        false -> -1
        null -> null
    }
}
