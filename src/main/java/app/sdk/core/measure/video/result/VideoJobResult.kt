/*
 * Each subclass is a data class whose fields become the stored JSON through reflection, while
 * time, name and resultId read recordTimestamp and jobType. The class is sealed, so the when
 * branches are exhaustive and must grow with any new subclass.
 */
package app.sdk.core.measure.video.result

import k.c.a.c.speedtest.TestResult
import org.json.JSONObject

/** The video job's results; stored as a JSON object of their fields. */
sealed class VideoJobResult : TestResult {
    /**
     * declaredFields lists the concrete subclass's own fields, not inherited ones, and
     * isAccessible is needed because Kotlin backs properties with private fields; a VideoResult
     * gives keys such as "stallCount".
     */
    override fun resultData(): String = JSONObject().also { json ->
        javaClass.declaredFields.forEach { it.isAccessible = true; json.put(it.name, it.get(this)) }
    }.toString()

    override fun time() = when (this) {
        is PartialVideoResult -> recordTimestamp
        is VideoResult -> recordTimestamp
    }

    override fun name() = when (this) {
        is PartialVideoResult -> jobType
        is VideoResult -> jobType
    }

    /**
     * Two results with the same recordTimestamp get the same id.
     */
    override fun resultId() = time().toString()

    data class PartialVideoResult(val startTimestamp: Long, val absoluteTimestamp: Long, val taskName: String,
                                  val jobType: String, val dataSource: String, val recordTimestamp: Long,
                                  val position: Long, val duration: Long) : VideoJobResult()

    data class VideoResult(
        val startTimestamp: Long, val absoluteTimestamp: Long, val taskName: String, val jobType: String,
        val dataSource: String, val recordTimestamp: Long, val requestStart: Long, val requestEnd: Long,
        val stallTime: Long, val stallCount: Int, val seekTime: Long, val seekCount: Int, val events: String,
        val trafficEvents: String, val platform: String, val networkInterface: String, val resource: String,
        val totalLoadTime: Long, val completed: Boolean, val requestedQuality: String, val isLive: Boolean,
        val host: String, val ip: String, val bytesIn: Long, val bytesOut: Long, val mime: String,
        val frameCount: Int, val dropped: Int, val codec: String, val width: Int, val height: Int,
        val firstFrameSeconds: Double, val playbackSeconds: Double, val loadSeconds: Double, val errorCount: Int,
        val retryCount: Int, val timeoutCount: Int, val bufferingEvents: String, val bitrateChanges: Int,
        val bitrate: Long
    ) : VideoJobResult()
}
