package app.measure.ip

import app.sdk.init.network.Endpoints
import app.sdk.init.network.NetworkClient
import app.sdk.init.network.NetworkFactory
import app.sdk.init.network.SdkResult
import org.json.JSONObject

/** Asks the SDK's server what address the device reaches it from, and where that address is. */
class DevicePublicIpRepository(private val networkFactory: NetworkFactory, private val endpoints: Endpoints) {

    /** The public IP, or null when the server can't be reached. */
    fun publicIp(): String? = fetch(endpoints.publicIp)?.trim()?.takeIf { it.isNotEmpty() }

    /** The server's answer on the caller's address, or null when it can't be had. */
    fun ipLocation(): JSONObject? = fetch(endpoints.ipLocation)?.let { JSONObject(it) }

    /**
     * Returns only what the listener set before get returns. A client that answers later leaves
     * the result null.
     */
    private fun fetch(url: String): String? {
        var body: String? = null
        networkFactory.create().get(url, object : NetworkClient.ResultListener {
            override fun onResult(result: SdkResult) {
                // A result that is not a Success leaves body null.
                if (result is SdkResult.Success) body = String(result.data)
            }

            override fun onProgress(current: Int, total: Int) {}
        })
        return body
    }
}
