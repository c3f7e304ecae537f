package app.sdk.init.network

import java.net.URI

/**
 * The SDK's server addresses, all under one base URL. The system property "speedtest.server" (see
 * README) replaces the base, as it does for the test hosts.
 */
class Endpoints(val baseUrl: String = System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotEmpty() } ?: BASE_URL) {
    val config: String
        get() = "$baseUrl/config"
    val publicIp: String
        get() = "$baseUrl/ip"
    val ipLocation: String
        get() = "$baseUrl/ip-location"
    val results: String
        get() = "$baseUrl/results"

    /** The UDP echo listens on the server's host and port number. */
    val udpHost: String
        get() = URI(baseUrl).host
    val udpPort: Int
        get() = URI(baseUrl).port.takeIf { it > 0 } ?: 443

    companion object {
        const val SERVER_PROPERTY = "speedtest.server"
        const val BASE_URL = "https://sdk.example"
    }
}
