package app.core.status

import android.content.Context
import android.telephony.euicc.EuiccManager

/**
 * False when the device has no eUICC service or it is disabled.
 */
class EsimStatusFactory(private val context: Context) {
    /** Whether the device has an enabled eSIM (eUICC). */
    fun isEsimEnabled() = (context.getSystemService(Context.EUICC_SERVICE) as? EuiccManager)?.isEnabled == true
}
