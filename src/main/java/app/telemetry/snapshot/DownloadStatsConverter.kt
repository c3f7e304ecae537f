/*
 * Copies the download part of a speed test from DownloadStats into a string-keyed HashMap. Every
 * key starts with SP_DL_ except SP_CDN.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonSerializer
import app.measure.video.result.DownloadStats
import sdk.common.util.json.putIfNotNull
import java.util.HashMap

class DownloadStatsConverter: JsonSerializer<DownloadStats, HashMap<String, Any>> {
    override fun toJson(input: DownloadStats): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("SP_DL_TTS", input.tts)
        put("SP_DL_SPEED", input.speed)
        put("SP_DL_SPEED_TRIMMED", input.speedTrimmed)
        put("SP_DL_SIZE", input.size)
        // Only the timing value, the per-file size and time lists, and the events are optional.
        // The remaining fields are put directly.
        putIfNotNull("SP_DL_TIME", input.time)
        putIfNotNull("SP_DL_FILESIZES", input.filesizes)
        putIfNotNull("SP_DL_TIMES", input.times)
        put("SP_CDN", input.cdn)
        put("SP_DL_IP", input.ip)
        put("SP_DL_HOST", input.host)
        put("SP_DL_THREADS", input.threads)
        put("SP_DL_UNRELIABLE", input.unreliable)
        putIfNotNull("SP_DL_EVENTS", input.events)
    }
}
