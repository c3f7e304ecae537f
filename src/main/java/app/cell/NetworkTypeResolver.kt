/*
 * Maps a telephony network type code to a coarse network generation, and lets an NR connected
 * state override the code. The NR state comes from matching the phone-state string against a regex
 * read from the config JSON.
 */
package app.cell

import android.telephony.TelephonyManager
import app.sdk.main.core.telephony.nr.NrStateMatcher
import app.sdk.main.common.network.NetworkType
import org.json.JSONObject
import task.scheduling.ConfigRepository

class NetworkTypeResolver(private val phoneStateRepository: ConsentListener,
                          private val nrStateRegexMatcher: NrStateMatcher,
                          private val configRepository: ConfigRepository) {

    /**
     * Reads the regex from the state field of nrStateConfig, and if that object is absent the
     * matcher gets a null regex; JSONObject throws JSONException if the stored config is not valid
     * JSON.
     */
    fun getNrState(): Int? = nrStateRegexMatcher.matchNrState(
            nrStateString = phoneStateRepository.state,
            nrStateRegex = JSONObject(configRepository.getConfigSettings().json).optJSONObject("nrStateConfig")?.optString("state")
    )

    fun toNetworkType(telephonyType: Int): NetworkType {
        // An NR state equal to CONNECTED's ordinal yields FIVE_G whatever the reported type, so an
        // LTE code with connected NR still maps to 5G.
        return if (getNrState() == NrStateMatcher.NrState.CONNECTED.ordinal) {
            NetworkType.FIVE_G
        } else when (telephonyType) {
            TelephonyManager.NETWORK_TYPE_NR -> NetworkType.FIVE_G
            // 19 is the hidden LTE carrier aggregation type
            TelephonyManager.NETWORK_TYPE_LTE, 19 -> NetworkType.FOUR_G
            TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.IWLAN
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.THREE_G
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> NetworkType.TWO_G
            else -> {
                // Any unlisted code, such as NETWORK_TYPE_UNKNOWN or GSM, ends up here.
                NetworkType.UNKNOWN
            }
        }
    }

}
