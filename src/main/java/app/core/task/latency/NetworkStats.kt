package app.core.task.latency

import org.json.JSONArray

/** Latency samples of the measured endpoints. */
object NetworkStats {
    /** The nearest-rank percentile of the values, or -1 when there are none. */
    @JvmStatic
    fun percentile(values: List<Float>, percentile: Int): Float {
        if (values.isEmpty()) return -1f
        val sorted = values.sorted()
        // Nearest rank: the 90th percentile of 5 values is ceil(4.5) = 5, the largest. coerceIn
        // keeps 0 and over-100 percentiles inside the list.
        val rank = Math.ceil(percentile / 100.0 * sorted.size).toInt().coerceIn(1, sorted.size)
        return sorted[rank - 1]
    }

    class Endpoint(val name: String, val url: String)

    /** The samples of one endpoint, in ms, read from their JSON array. */
    class Result(name: String, url: String, val host: String, val ip: String, resultsJson: String) {
        val endpoint = Endpoint(name, url)
        /**
         * Throws JSONException when resultsJson is not an array of numbers.
         */
        val results: List<Float> = JSONArray(resultsJson).let { array ->
            List(array.length()) { array.getDouble(it).toFloat() }
        }

        /**
         * -1 when there are no samples, the same empty value that percentile gives.
         */
        fun mean(): Float = if (results.isEmpty()) -1f else results.average().toFloat()
    }
}
