package app.core.status

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address

/** The DHCP lease of the active network, as its link reports it. */
class DhcpStatus(private val context: Context) {
    /** The IPv4 address of the DHCP server, or null without one. */
    fun dhcpServer(): String? {
        // Without a connectivity service there is no lease to read.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        // Null when the link reports no server, or one that isn't IPv4.
        return (manager.getLinkProperties(manager.activeNetwork)?.dhcpServerAddress as? Inet4Address)?.hostAddress
    }
}
