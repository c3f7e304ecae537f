package app.telemetry.snapshot

import app.task.mapper.Mapper
import k.c.a.c.speedtest.TestResult
import java.net.HttpURLConnection
import java.net.URL

/** Builds the upload of a batch of results and posts it to the results endpoint. */
class JobResultsUploader(
    private val reportUploadMapper: Mapper<List<TestResult>, String>,
    private val resultsEndpoint: String
) {
    fun payload(results: List<TestResult>): String = reportUploadMapper.map(results)

    /** True when the server took the payload. */
    fun upload(payload: String): Boolean {
        val connection = URL(resultsEndpoint).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(payload.toByteArray()) }
            return connection.responseCode / 100 == 2
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
