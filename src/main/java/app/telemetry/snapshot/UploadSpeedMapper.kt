/*
 * Flattens an UploadResult into SP_UL_* upload fields for one report row. Speeds, sizes, IP, host,
 * thread count, CDN, unreliability, monitor type and buffer values are always written as keys. The
 * last time, the per-sample size and time lists and the events go through putNullable instead.
 */
package app.telemetry.snapshot

import app.task.mapper.Mapper
import sdk.core.engine.job.factory.result.UploadResult
import sdk.common.util.json.putIfNotNull as putNullable

class UploadSpeedMapper : Mapper<UploadResult, Map<String, Any?>> {
    override fun map(input: UploadResult): Map<String, Any?> {
        val resultsMap = HashMap<String, Any?>()
        resultsMap["SP_UL_TTS"] = input.uploadTimeResponse
        resultsMap["SP_UL_SPEED"] = input.uploadSpeed
        resultsMap["SP_UL_SPEED_TRIMMED"] = input.trimmedUploadSpeed
        resultsMap["SP_UL_SIZE"] = input.uploadFileSize
        resultsMap.putNullable("SP_UL_TIME", input.uploadLastTime)
        resultsMap.putNullable("SP_UL_FILESIZES", input.uploadFileSizes)
        resultsMap.putNullable("SP_UL_TIMES", input.uploadTimes)
        resultsMap["SP_UL_IP"] = input.uploadIp
        resultsMap["SP_UL_HOST"] = input.uploadHost
        resultsMap["SP_UL_THREADS"] = input.threadCount
        resultsMap["SP_UL_CDN"] = input.uploadCdnName
        resultsMap["SP_UL_UNRELIABLE"] = input.unreliability
        resultsMap.putNullable("SP_UL_EVENTS", input.events)
        resultsMap["SP_UL_MONITOR_TYPE"] = input.monitorType
        // Both buffer values are copied as they are, next to the monitor type, with no conversion.
        resultsMap["SP_UL_SPEED_BUFF"] = input.speedBuffer
        resultsMap["SP_UL_SPEED_TRIMMED_BUFF"] = input.trimmedSpeedBuffer

        return resultsMap
    }
}
