package app.cell

import android.annotation.SuppressLint

/** The phone's service state as text (it holds the NR state); null without the permission it needs. */
class ConsentListener(private val telephonyFactory: TelephonyFactory) {
    val state: String?
        @SuppressLint("MissingPermission")
        get() = try {
            // A new TelephonyInfo is made on each read, so the state is current. A missing
            // permission gives null, like missing telephony.
            telephonyFactory.create().telephonyManager?.serviceState?.toString()
        } catch (e: SecurityException) {
            null
        }
}
