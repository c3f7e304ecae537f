/*
 * Converts one latency endpoint's NetworkStats.Result into an EndpointResult summary, and back
 * again. toJson derives the median, minimum, maximum, sample count, formatted sample list and
 * share of positive samples from the results list, using -1 when the list is empty. It also keeps
 * the raw samples as a JSON array string. fromJson rebuilds a result from the name, url, host, ip
 * and that JSON string only, so the derived figures are not passed back.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonConverter
import app.core.task.latency.NetworkStats
import app.measure.video.result.EndpointResult
import org.json.JSONArray
import java.text.DecimalFormat
import java.util.Collections

class EndpointResultConverter: JsonConverter<NetworkStats.Result, EndpointResult> {
    override fun toJson(input: NetworkStats.Result): EndpointResult = EndpointResult(
        input.endpoint.name,
        input.endpoint.url,
        input.host,
        input.mean(),
        // Median truncated to three decimals
        ((if (input.results.isNullOrEmpty()) -1f else NetworkStats.percentile(input.results, 50)) * 1000).toInt() / 1000f,
        // Smallest non-negative result
        Math.round(if (input.results.isNullOrEmpty()) -1f else {
            // Starts at Float.MAX_VALUE; if no sample is non-negative the minimum falls back to -1.
            var min = Float.MAX_VALUE
            // For samples [-1, 30.4, 25.6] the negative sample is skipped, the minimum is 25.6,
            // and Math.round turns it into 26.
            for (value in input.results) {
                if (value >= 0f && value < min) {
                    min = value
                }
            }
            if (min == Float.MAX_VALUE) -1f else min
        }),
        Math.round(if (input.results.isNullOrEmpty()) -1f else Collections.max(input.results)),
        input.results.size,
        // All results with three decimals, dot as separator, no spaces
        input.results.let { results ->
            val format = DecimalFormat("0.000")
            val builder = StringBuilder()
            for (i in results.indices) {
                var text = results[i].toString()
                try {
                    text = format.format(results[i])
                } catch (e: IllegalArgumentException) {
                    // keep the unformatted value
                }
                // Commas are replaced before the separator is appended, so a locale decimal comma
                // becomes a dot while the separators survive. For example, [12.5, 30] ends as
                // [12.500,30.000] once the spaces are stripped.
                builder.append(text.replace(",", "."))
                if (i < results.size - 1) {
                    builder.append(", ")
                }
            }
            "[" + builder.toString().replace(" ", "") + "]"
        },
        input.ip,
        // Share of positive results
        if (input.results.isNullOrEmpty()) -1f else input.results.count { it > 0f }.toFloat() / input.results.size,
        JSONArray().apply { input.results.forEach { put(it.toFloat()) } }.toString()
    )

    override fun fromJson(input: EndpointResult): NetworkStats.Result =
        NetworkStats.Result(input.name, input.url, input.host, input.ip, input.resultsJson)
}
