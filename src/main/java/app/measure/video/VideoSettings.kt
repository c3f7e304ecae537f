package app.measure.video

import k.c.a.c.config.ConfigSnapshot
import k.c.a.c.config.VideoSource
import k.c.a.c.config.VideoSources
import org.json.JSONObject

/** One video a legacy test may play: picked by [weight] (percent), its platform in the [id]'s second part. */
data class VideoConfigItem(val weight: Int, val id: String, val resource: String, val iteration: Int)

/** The legacy video test's settings (times in ms), from the "video" object of the job's settings. */
class VideoConfig(json: JSONObject) {
    /**
     * A missing "items" array gives an empty list; a field missing from an entry reads as 0 or "".
     */
    val videoConfigItems = json.optJSONArray("items")?.let { items ->
        (0 until items.length()).map { items.getJSONObject(it) }.map {
            VideoConfigItem(it.optInt("weight"), it.optString("id"), it.optString("resource"), it.optInt("iteration"))
        }
    } ?: emptyList()
    /**
     * Each default applies only when its key is absent, e.g. maxDuration 30000 ms is 30 s.
     */
    val maxDuration = json.optLong("maxDuration", 30000)
    val globalTimeout = json.optLong("globalTimeout", 60000)
    val initialisationTimeout = json.optLong("initialisationTimeout", 10000)
    val bufferingTimeout = json.optLong("bufferingTimeout", 10000)
    val seekingTimeout = json.optLong("seekingTimeout", 10000)
    val youtubeParserVersion: String = json.optString("youtubeParserVersion")
    val youtubeUrlFormat: String = json.optString("youtubeUrlFormat", "https://www.youtube.com/watch?v=%s")
    val youtubeDecoderConfig: String = json.optString("youtubeDecoderConfig")
    val youtubeRequestConfig: String = json.optString("youtubeRequestConfig")
    val youtubeClientConfig: String = json.optString("youtubeClientConfig")
    val youtubeExtractorConfig: String = json.optString("youtubeExtractorConfig")
    /**
     * These buffer defaults match PlayerTest's bufferDurations {15000, 50000, 2500, 5000}.
     */
    val minBufferMs = json.optInt("minBufferMs", 15000)
    val maxBufferMs = json.optInt("maxBufferMs", 50000)
    val bufferForPlaybackMs = json.optInt("bufferForPlaybackMs", 2500)
    val bufferForPlaybackAfterRebufferMs = json.optInt("bufferForPlaybackAfterRebufferMs", 5000)
}

/** The settings the jobs read, from the config's settings JSON. */
class JobSettings(json: JSONObject) {
    /**
     * A missing "video" or "background" object reads as empty, so every default above applies.
     */
    val videoConfig = VideoConfig(json.optJSONObject("video") ?: JSONObject())
    val backgroundConfig: JSONObject = json.optJSONObject("background") ?: JSONObject()
}

/**
 * Parses settings.json again on each read; malformed JSON throws JSONException here.
 */
val ConfigSnapshot.jobSettings get() = JobSettings(JSONObject(settings.json))

/** The headless video test's settings, from the "videoTest" object: its sources (VideoSources' four unless it lists its own) and its timeout in ms. */
class HeadlessVideoConfig(json: JSONObject) {
    // A "sources" array, even an empty one, replaces the four default sources.
    val videoSources = json.optJSONArray("sources")?.let { sources ->
        (0 until sources.length()).map { sources.getJSONObject(it) }.map {
            VideoSource(it.optInt("weight"), it.optString("quality"), it.optString("url"), it.optString("resourceId"))
        }
    } ?: listOf(VideoSources.YOUTUBE_SD, VideoSources.YOUTUBE_HD, VideoSources.HOSTED_SD, VideoSources.HOSTED_HD)
    // Defaults to 20000 ms, i.e. 20 s.
    val timeoutMillis = json.optLong("timeoutMillis", 20000)
}

class VideoTestSettings(json: JSONObject) {
    val videoConfig = HeadlessVideoConfig(json.optJSONObject("videoTest") ?: JSONObject())
}

val ConfigSnapshot.videoSettings get() = VideoTestSettings(JSONObject(settings.json))
