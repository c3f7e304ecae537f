package app.coverage.di

import android.net.Uri
import app.coverage.data.ClientInfoRepository
import app.coverage.data.CoverageRepository
import app.coverage.data.TileParams
import coveragemap.ui.model.CoverageMapFilterSettings
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import java.io.IOException
import java.net.URL
import java.util.LinkedHashMap
import java.net.HttpURLConnection

/**
 * [TileProvider] implementation that loads the coverage heatmap tiles
 * from the tile service
 *
 * @param coverageRepository reads the raw tile data returned by the tile service
 */
class NetworkTileProvider(
    private val coverageRepository: CoverageRepository
) : TileProvider {

    var filterSettings = CoverageMapFilterSettings(
        include2G3G = true,
        include4G = true,
        include5G = false,
        useColorMap = false,
        networkId = 0,
        "",
        "")

    fun updateFilterSettings(filterSettings: CoverageMapFilterSettings) {
        this.filterSettings = filterSettings
    }

    /**
     * Blocking network call with one-minute connect and read timeouts; it must run off the main
     * thread. A failed request (no network, a timeout, an error status) gives no tile (null), which
     * the map asks for again later.
     */
    override fun getTile(xTile: Int, yTile: Int, zoom: Int): Tile? {

        val tile = TileParams(xTile = xTile, yTile = yTile, zoom = zoom)

        // Local snapshot so the whole request uses one settings object even if the property is
        // replaced during the call.
        val filterSettings = filterSettings

        val tileUrl = buildTileUrl(
            tileParams = tile,
            filterSettings = filterSettings,
            clientInfoRepository = coverageRepository.tileUrlFactoryHolder.clientInfoRepository
        )

        val connection = URL(tileUrl).openConnection() as HttpURLConnection
        val tileData = try {
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 60_000
                readTimeout = 60_000
                connect()
            }

            connection.inputStream.use { inputStream ->
                coverageRepository.readTile(inputStream)
            }
        } catch (e: IOException) {
            return null
        } finally {
            connection.disconnect()
        }

        // The tile is declared as 256 by 256 pixels whatever bytes the service returns.
        return Tile(256, 256, tileData)
    }

    /**
     * Parses tile information to build the tile url that will be used for the coverage heatmap
     */
    private fun buildTileUrl(
        tileParams: TileParams,
        filterSettings: CoverageMapFilterSettings,
        clientInfoRepository: ClientInfoRepository
    ): String {
        // The "speedtest.server" setting (a base URL) replaces the placeholder host.
        val server = System.getProperty("speedtest.server")?.let(Uri::parse)
        val uriBuilder = Uri.Builder().apply {
            scheme(server?.scheme ?: "https")
            encodedAuthority((server?.encodedAuthority ?: "tiles-prod.example") + "/")
        }
        val params = with(clientInfoRepository) {
            // copy of the base params so the shared map stays untouched
            val params = LinkedHashMap<String, String?>()
            // Later putAll calls overwrite earlier keys, so x, y and zoom always win over base or
            // extra params.
            params.putAll(baseParams)
            params.putAll(getExtraParams(filterSettings))
            params.putAll(
                mutableMapOf(
                    "zoom" to tileParams.zoom.toString(),
                    "x" to tileParams.xTile.toString(),
                    "y" to tileParams.yTile.toString()
                )
            )
            params
        }
        params.forEach { (key, value) ->
            uriBuilder.appendQueryParameter(key, value)
        }
        when {
            // Each enabled type adds another netwkType[] entry, so the key repeats; with all flags
            // off no network type is sent.
            filterSettings.include2G3G -> {
                uriBuilder.appendQueryParameter("netwkType[]", "2G")
                uriBuilder.appendQueryParameter("netwkType[]", "3G")
            }
        }
        when {
            filterSettings.include4G -> uriBuilder.appendQueryParameter("netwkType[]", "4G")
        }
        when {
            filterSettings.include5G -> uriBuilder.appendQueryParameter("netwkType[]", "5G")
        }
        // The builder escapes each key and value (brackets, spaces, percent signs).
        return uriBuilder.build().toString()
    }

    /**
     * Adds the colour map and network id request params from the filter settings
     */
    private fun ClientInfoRepository.getExtraParams(
        filterSettings: CoverageMapFilterSettings
    ): MutableMap<String, String?> {
        return mutableMapOf<String, String?>().apply {
            if (filterSettings.useColorMap) {
                this["cmap"] = "linear(b35806 22.5%,542788 45%)"
            }

            val networkId = filterSettings.networkId

            when {
                // A network id of zero means no filter and is sent as "all".
                networkId != 0 -> this["netwkID"] = networkId.toString()
                else -> this["netwkID"] = "all"
            }
        }
    }
}
