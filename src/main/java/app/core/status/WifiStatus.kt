/*
 * Reports whether the system Wi-Fi radio is on, and false when no WifiManager is available.
 */
package app.core.status

import android.content.Context
import android.net.wifi.WifiManager

class WifiStatus(private val context: Context) {
    fun isWifiEnabled() = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.isWifiEnabled == true
}
