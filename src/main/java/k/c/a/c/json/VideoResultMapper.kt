/*
 * Builds a VideoTestResult from one stored JSON object in either of two shapes. Where both shapes
 * carry a field, the first shape's key is tried and the second's is the fallback.
 */
package k.c.a.c.json

import org.json.JSONObject
import sdk.common.util.json.optStringOrNull
import sdk.core.engine.job.factory.result.VideoTest.VideoTestResult

/**
 * Reads a stored video result as its upload sends it: the VIDEO job's measurement (times in ms) or the
 * NEW_VIDEO job's record (its time to the player's readiness, then to the first frame, and the bytes moved).
 * What a job did not measure reads as -1 or null.
 */
class VideoResultMapper : JsonDeserializer<VideoTestResult, JSONObject> {
    override fun fromJson(input: JSONObject): VideoTestResult = with(input) {
        // recordTimestamp, else timestamp, else 0; this value serves as id and timeOfResult, and
        // as taskId when absoluteTimestamp is absent.
        val time = optLong("recordTimestamp", optLong("timestamp"))
        // Seconds to ms, so 12.5 gives 12500.0; a missing playbackSeconds gives -1000, which marks
        // no playback below.
        val playback = optDouble("playbackSeconds", -1.0) * 1000
        // traffic is the stored trafficEvents text, else an object of received and sent bytes in
        // which a missing count becomes 0. testDuration is requestEnd minus requestStart, and
        // getLong throws if only requestEnd is present. stallingRatio divides stallTime by
        // playback ms, so 500 over 10000 gives 0.05; it is -1 when playback is 0 or missing.
        // qualityChanged is true for any positive bitrateChanges.
        VideoTestResult(
            id = time, taskId = optLong("absoluteTimestamp", time), taskName = getString("taskName"),
            jobType = getString("jobType"), dataEndpoint = optString("dataSource", optString("testSequence")),
            timeOfResult = time,
            initialisationTime = optLong("totalLoadTime", optLong("offsetFromTestStart", -1)),
            timeToFirstFrame = optLong("firstFrameSeconds", optLong("rtt", -1)),
            bufferingTime = optLong("stallTime", -1), bufferingCounter = optInt("stallCount", -1),
            seekingTime = optLong("seekTime", -1), seekingCounter = optInt("seekCount", -1),
            events = optStringOrNull("events"),
            traffic = optStringOrNull("trafficEvents")
                ?: JSONObject().put("received", optLong("bytesDownloaded")).put("sent", optLong("bytesUploaded")).toString(),
            platformTested = optString("platform"), interfaceUsed = optString("networkInterface"),
            resourceUsed = optString("resource"), resourceDuration = -1, networkChanged = false,
            requestedQuality = optString("requestedQuality"), qualityChanged = optInt("bitrateChanges") > 0,
            host = optStringOrNull("host"), ip = optStringOrNull("ip"),
            testDuration = if (has("requestEnd")) getLong("requestEnd") - getLong("requestStart") else -1,
            bitrate = optInt("bitrate", -1), mime = optStringOrNull("mime"),
            videoHeight = optInt("height", -1), videoWidth = optInt("width", -1), codec = optStringOrNull("codec"),
            profile = null, level = null, initialBufferTime = optLong("loadSeconds", -1),
            stallingRatio = if (playback > 0) (optLong("stallTime") / playback).toFloat() else -1f,
            videoPlayDuration = if (playback >= 0) playback.toLong() else -1, videoResolution = null, videoCode = null,
            videoCodeProfile = null, bufferingUpdates = optStringOrNull("bufferingEvents"), timeoutReason = null,
            requestedVideoLength = -1
        )
    }
}
