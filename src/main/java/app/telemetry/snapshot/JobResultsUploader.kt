package app.telemetry.snapshot

import app.task.mapper.Mapper
import k.c.a.c.json.JsonDeserializer
import k.c.a.c.speedtest.TestResult
import library.sdk.core.common.database.records.JobResultRecord
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Builds the upload of a batch of results and posts it to the results endpoint. */
class JobResultsUploader(
    val reportUploadMapper: Mapper<List<TestResult>, String>,
    private val resultReaders: Map<String, JsonDeserializer<out TestResult, JSONObject>>,
    private val resultsEndpoint: String
) {
    /** The upload of the stored results, each read back by the mapper of its job type; null when none is read. */
    fun payload(records: List<JobResultRecord>): String? {
        // A record whose job type has no reader is dropped. Malformed data throws JSONException
        // and stops the whole batch.
        val results = records.mapNotNull { resultReaders[it.job_type]?.fromJson(JSONObject(it.data)) }
        // Null lets the caller skip the upload when no record was read.
        return if (results.isEmpty()) null else reportUploadMapper.map(results)
    }

    /** True when the server took the payload. */
    fun upload(payload: String): Boolean {
        val connection = URL(resultsEndpoint).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json")
            // toByteArray encodes UTF-8, which matches JSON's default.
            connection.outputStream.use { it.write(payload.toByteArray()) }
            // Any 2xx counts as taken (204 / 100 == 2), while 3xx, 4xx and 5xx give false. Network
            // failures throw IOException instead.
            return connection.responseCode / 100 == 2
        } finally {
            // Runs on both success and failure.
            connection.disconnect()
        }
    }

    private companion object {
        /**
         * Applies to connecting and to each read separately.
         */
        const val TIMEOUT_MS = 10_000
    }
}
