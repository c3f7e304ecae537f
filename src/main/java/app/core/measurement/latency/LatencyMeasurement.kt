package app.core.measurement.latency

import k.c.a.c.config.TestEndpoint
import java.net.HttpURLConnection
import java.net.URL

/** Probes one endpoint [probeCount] times with HEAD requests and keeps the round trips that answered. */
class LatencyMeasurement(private val endpoint: TestEndpoint, private val probeCount: Int) {

    /** The round trips, in ms, of the probes that answered. */
    class Result(val name: String, val url: String, val times: List<Long>, val probeCount: Int)

    fun run(): Result {
        val url = endpoint.url
        /**
         * Failed probes are dropped, so times may hold fewer than probeCount entries; a probeCount
         * of zero or less gives none.
         */
        return Result(endpoint.name, url, (1..probeCount).mapNotNull { probe(url) }, probeCount)
    }

    /** The ms from request to response of one HEAD request, or null when it fails. */
    private fun probe(url: String): Long? {
        val start = System.nanoTime()
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 1000
            connection.readTimeout = 1000
            connection.requestMethod = "HEAD"
            // Reading the code sends the request and waits for it. Nanoseconds become whole ms,
            // rounded down: 1,999,999 ns counts as 1 ms.
            connection.responseCode
            (System.nanoTime() - start) / 1_000_000
        } catch (e: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }
}
