package app.cell

import android.annotation.SuppressLint
import android.telephony.TelephonyManager

/** The device's telephony, as far as the app may read it. */
class TelephonyInfo(val telephonyManager: TelephonyManager?) {

    /** The data network's TelephonyManager.NETWORK_TYPE_*, or null without phone-state permission. */
    @SuppressLint("MissingPermission")
    fun dataNetworkType(): Int? = try {
        telephonyManager?.dataNetworkType
    } catch (e: SecurityException) {
        null
    }
}
