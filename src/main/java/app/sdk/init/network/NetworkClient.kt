/*
 * get blocks the calling thread for the whole request, with up to 10 s each for connect and read.
 * It calls onResult once, and a throw while opening, reading or in onProgress becomes
 * UnknownError.
 */
package app.sdk.init.network

import java.net.HttpURLConnection
import java.net.URL

/** Plain HTTP GET; the listener hears the outcome on the calling thread. */
class NetworkClient {

    interface ResultListener {
        fun onResult(result: SdkResult)

        fun onProgress(current: Int, total: Int)
    }

    fun get(url: String, listener: ResultListener) {
        val result = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // Any status outside 200–299, such as 304 or 404, is a Failure, and the body is
                // not read.
                if (connection.responseCode / 100 != 2) {
                    SdkResult.Failure
                } else {
                    val data = connection.inputStream.use { it.readBytes() }
                    // Progress is reported once, after the whole body is read; contentLength is -1
                    // when the server sends no length.
                    listener.onProgress(data.size, connection.contentLength)
                    if (data.isEmpty()) SdkResult.Empty else SdkResult.Success(data)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            SdkResult.UnknownError(e)
        }
        listener.onResult(result)
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
