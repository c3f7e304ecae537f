package app.telemetry.snapshot

import app.task.mapper.Mapper
import app.sdk.core.measure.task.result.UploadResult
import sdk.common.util.json.putIfNotNull as putNullable

class UploadSpeedMapper : Mapper<UploadResult, Map<String, Any?>> {
    override fun map(input: UploadResult): Map<String, Any?> {
        val resultsMap = HashMap<String, Any?>()
        // Rows merge the keys of every mapper, so any clashing key would overwrite another
        // result's value. The SP_UL_ prefix keeps these upload keys distinct.
        resultsMap["SP_UL_TTS"] = input.tts
        resultsMap["SP_UL_SPEED"] = input.speed
        resultsMap["SP_UL_SPEED_TRIMMED"] = input.speedTrimmed
        resultsMap["SP_UL_SIZE"] = input.size
        resultsMap.putNullable("SP_UL_TIME", input.time)
        resultsMap.putNullable("SP_UL_FILESIZES", input.fileSizes)
        resultsMap.putNullable("SP_UL_TIMES", input.times)
        resultsMap["SP_UL_IP"] = input.ip
        resultsMap["SP_UL_HOST"] = input.host
        resultsMap["SP_UL_THREADS"] = input.threads
        resultsMap["SP_UL_CDN"] = input.cdn
        resultsMap["SP_UL_UNRELIABLE"] = input.unreliable
        resultsMap.putNullable("SP_UL_EVENTS", input.events)
        resultsMap["SP_UL_MONITOR_TYPE"] = input.monitorType
        resultsMap["SP_UL_SPEED_BUFF"] = input.speedBuffered
        resultsMap["SP_UL_SPEED_TRIMMED_BUFF"] = input.speedTrimmedBuffered

        return resultsMap
    }
}
