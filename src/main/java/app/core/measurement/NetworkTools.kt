package app.core.measurement

import java.net.InetAddress

class NetworkTools {
    /** The address the host name resolves to, or null when it doesn't resolve. */
    fun resolveIp(host: String): String? = try {
        // Blocks on DNS. Any failure gives null, not only an unknown host.
        InetAddress.getByName(host).hostAddress
    } catch (e: Exception) {
        null
    }
}
