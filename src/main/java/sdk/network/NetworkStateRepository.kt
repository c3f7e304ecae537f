/*
 * Reports Wi-Fi as connected only when the active network's capabilities include the Wi-Fi
 * transport.
 */
package sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import k.c.a.c.config.ConnectionState

/** The device's network as the system reports it. */
class NetworkStateRepository(private val context: Context) {
    fun getWifiTransportState(): ConnectionState {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network or no capabilities this gives null, which the == true check maps
        // to DISCONNECTED.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        return if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    }
}
