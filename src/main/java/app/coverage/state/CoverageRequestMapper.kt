package app.coverage.state

import android.net.Uri
import coveragemap.ui.model.NetworkQueryParams
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the coverage service which operators have coverage in the visible area, as a JSON list of
 * {"id", "name", "networkType"}. The host is the tile service's; the "speedtest.server" setting
 * (a base URL) replaces it, as for the tiles.
 */
class CoverageRequestMapper {

    fun getNetworks(params: NetworkQueryParams): List<OperatorNetwork> {
        // A setting without a scheme or an authority falls back to https or the default host for
        // that part alone.
        val server = System.getProperty("speedtest.server")?.let(Uri::parse)
        val uri = Uri.Builder()
            .scheme(server?.scheme ?: "https")
            .encodedAuthority(server?.encodedAuthority ?: "tiles-prod.example")
            .path("networks")
            .appendQueryParameter("latMax", params.latMax.toString())
            .appendQueryParameter("lngMax", params.lngMax.toString())
            .appendQueryParameter("latMin", params.latMin.toString())
            .appendQueryParameter("lngMin", params.lngMin.toString())
            .appendQueryParameter("zoom", params.zoom.toString())
        // Each type and each id is its own repeated array-style param. An empty list sends none.
        params.networkTypes.forEach { uri.appendQueryParameter("netwkType[]", it) }
        params.operatorIds.forEach { uri.appendQueryParameter("netwkID[]", it.toString()) }
        // Opens a blocking request. The cast throws for a scheme that is not http or https.
        val connection = URL(uri.build().toString()).openConnection() as HttpURLConnection
        connection.connectTimeout = 60_000
        connection.readTimeout = 60_000
        // A non-2xx answer makes inputStream throw instead of returning a body.
        val body = connection.inputStream.bufferedReader().use { it.readText() }
        // Throws JSONException unless the body is a JSON array of objects that all have id, name
        // and networkType.
        val list = JSONArray(body)
        return (0 until list.length()).map {
            val network = list.getJSONObject(it)
            OperatorNetwork(network.getInt("id"), network.getString("name"), network.getString("networkType"))
        }
    }
}
