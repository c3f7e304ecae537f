/*
 * Each call wraps the system telephony service, or null, in a new TelephonyInfo.
 */
package app.cell

import android.content.Context
import android.telephony.TelephonyManager

class TelephonyFactory(private val context: Context) {
    fun create() = TelephonyInfo(context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
}
