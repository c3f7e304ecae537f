package app.cell

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfoLte
import android.telephony.TelephonyManager
import java.util.Locale

/** What the device's telephony reports; each value the app may not read is null. */
class TelephonyInfo(val telephonyManager: TelephonyManager?) {
    val textFormatter = TextFormatter()

    /** The device's model code. */
    fun getManufacturerCode(): String = Build.DEVICE

    fun androidVersion(): String = Build.VERSION.RELEASE

    fun androidSdk(): Int = Build.VERSION.SDK_INT

    /**
     * Same value as androidSdk().
     */
    fun apiLevel(): Int = Build.VERSION.SDK_INT

    @SuppressLint("MissingPermission", "HardwareIds")
    fun imei(): String? = try {
        // Reading it without the needed permission throws SecurityException, which gives null
        // here.
        telephonyManager?.imei
    } catch (e: SecurityException) {
        null
    }

    /** The type allocation code: the first eight digits of the IMEI. */
    fun getTAC(): String? = imei()?.takeIf { it.length >= 8 }?.substring(0, 8)

    fun getNetworkOperatorName(): String? = telephonyManager?.networkOperatorName

    /** The signal power of the registered LTE cell, in dBm. */
    @SuppressLint("MissingPermission")
    fun rsrp(): Int? = try {
        // Only a registered LTE cell counts. No registered cell, or no cell info, gives null.
        telephonyManager?.allCellInfo?.filterIsInstance<CellInfoLte>()?.firstOrNull { it.isRegistered }
            ?.cellSignalStrength?.rsrp
    } catch (e: SecurityException) {
        null
    }

    /** The data network's TelephonyManager.NETWORK_TYPE_*, or null without phone-state permission. */
    @SuppressLint("MissingPermission")
    fun dataNetworkType(): Int? = try {
        telephonyManager?.dataNetworkType
    } catch (e: SecurityException) {
        null
    }

    /**
     * No telephony counts as no phones.
     */
    fun getPhoneCount(): Int = telephonyManager?.phoneCount ?: 0

    class TextFormatter {
        /**
         * Locale.ROOT keeps ASCII digits whatever the device's language.
         */
        fun format(value: Int): String = String.format(Locale.ROOT, "%d", value)
    }

    fun phoneType() = telephonyManager?.phoneType

    /** MCC and MNC of the network and of the SIM. */
    fun networkOperator() = telephonyManager?.networkOperator?.takeIf { it.isNotEmpty() }

    fun simOperator() = telephonyManager?.simOperator?.takeIf { it.isNotEmpty() }

    fun simOperatorName() = telephonyManager?.simOperatorName?.takeIf { it.isNotEmpty() }
}
