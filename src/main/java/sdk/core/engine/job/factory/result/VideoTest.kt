/*
 * Holds the video playback result type inside the VideoTest object, and turns it into JSON text
 * through VideoSpeedMapper.
 */
package sdk.core.engine.job.factory.result

import app.telemetry.snapshot.VideoSpeedMapper
import org.json.JSONObject

/**
 * Acts only as a namespace: the result is named VideoTest.VideoTestResult, and the object holds no
 * state.
 */
object VideoTest {
    /** A played video: times in ms, the player's counts, and what was played from where. */
    class VideoTestResult(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val jobType: String,
        override val dataEndpoint: String,
        override val timeOfResult: Long,
        val initialisationTime: Long,
        val timeToFirstFrame: Long,
        val bufferingTime: Long,
        val bufferingCounter: Int,
        val seekingTime: Long,
        val seekingCounter: Int,
        val events: String?,
        val traffic: String?,
        val platformTested: String,
        val interfaceUsed: String,
        val resourceUsed: String,
        val resourceDuration: Long,
        val networkChanged: Boolean,
        val requestedQuality: String,
        val qualityChanged: Boolean,
        val host: String?,
        val ip: String?,
        val testDuration: Long,
        val bitrate: Int,
        val mime: String?,
        val videoHeight: Int,
        val videoWidth: Int,
        val codec: String?,
        val profile: Int?,
        val level: Int?,
        val initialBufferTime: Long,
        val stallingRatio: Float,
        val videoPlayDuration: Long,
        val videoResolution: String?,
        val videoCode: String?,
        val videoCodeProfile: String?,
        val bufferingUpdates: String?,
        val timeoutReason: String?,
        val requestedVideoLength: Long
    ) : JobResult {
        /**
         * The output of VideoSpeedMapper.map is wrapped in a new JSONObject before it becomes
         * text. That output must therefore be something a JSONObject constructor accepts, such as
         * a Map or JSON object text, or this call throws. The handling of nullable fields such as
         * profile and level lies with the mapper.
         */
        override fun resultData() = JSONObject(VideoSpeedMapper().map(this)).toString()
    }
}
