package app.core.measurement.status

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is connected to a network. */
class NetworkCapability(private val context: Context) {
    /**
     * False when the service or the active network is missing.
     */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
}
