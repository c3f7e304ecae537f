/*
 * The mapper turns a VideoMeasurementInfo into this flat result. Null strings become "" (events
 * become "[]"), fields the info lacks get fixed values of 0, false, "" or "[]", and the frame
 * counts get -1.
 */
package app.sdk.core.engine.measurement.video

/** A player test's measurement as the video job reports it (times in ms unless named in seconds). */
data class VideoMeasurementResult(
    val requestStart: Long, val requestEnd: Long, val stallTime: Long, val stallCount: Int, val seekTime: Long,
    val seekCount: Int, val events: String, val trafficEvents: String, val platform: String, val `interface`: String,
    val resource: String, val loadTime: Long, val completed: Boolean, val requestedQuality: String, val isLive: Boolean,
    val host: String, val ip: String, val bytesIn: Long, val bytesOut: Long, val mime: String, val frameCount: Int,
    val droppedFrames: Int, val codec: String, val width: Int, val height: Int, val firstFrameSeconds: Double,
    val playbackSeconds: Double, val loadSeconds: Double, val errorCount: Int, val retryCount: Int,
    val timeoutCount: Int, val bufferingUpdatesEvents: String, val bitrateChanges: Int, val bitrate: Long
)

class VideoMeasurementResultMapper {
    fun map(info: VideoMeasurementInfo) = with(info) {
        // The arguments are positional, so their order must follow the constructor; for example, a
        // playbackTime of 2500 ms gives playbackSeconds 2.5.
        VideoMeasurementResult(requestStart, requestEnd, stallTime, stallCount, 0, 0, events ?: "[]", "[]",
            platform ?: "", playerApi ?: "", resource ?: "", loadTime, completed, "", false, hostName ?: "",
            ipAddress ?: "", bytesIn, bytesOut, mimeType ?: "", -1, -1, codecName ?: "", videoWidth, videoHeight,
            seconds(firstFrameTime), playbackTime / 1000.0, seconds(loadTime), errorCount, 0, timeoutCount, "[]", 0,
            bitrate)
    }

    /**
     * Keeps the -1 "never happened" marker instead of turning it into -0.001: -1 gives -1.0, and
     * 1500 gives 1.5.
     */
    private fun seconds(ms: Long) = if (ms < 0) -1.0 else ms / 1000.0
}
