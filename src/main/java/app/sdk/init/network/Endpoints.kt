package app.sdk.init.network

/** The SDK's server addresses, all under one base URL. */
class Endpoints(private val baseUrl: String) {
    val config: String
        get() = "$baseUrl/config"
    val publicIp: String
        get() = "$baseUrl/ip"
    val ipLocation: String
        get() = "$baseUrl/ip-location"
    val results: String
        get() = "$baseUrl/results"
}
