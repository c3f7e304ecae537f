/*
 * Maps an upload speed test result to and from a JSONObject, using BaseResultMapper for the shared
 * fields. Most measurements are required and use lowercase upload_ keys. The last-time value, file
 * sizes, times and events are optional: they are left out when null and read back as null.
 */
package k.c.a.c.json

import sdk.common.util.json.optLongOrNull
import sdk.common.util.json.optStringOrNull
import sdk.common.util.json.putIfNotNull
import sdk.core.engine.job.factory.result.UploadResult
import org.json.JSONObject

class UploadResultMapper : BaseResultMapper<UploadResult>() {
    /**
     * Every getLong, getInt or getString read throws JSONException when its key is missing or has
     * the wrong type. Only the four optXOrNull fields can be absent.
     */
    override fun fromJson(input: JSONObject): UploadResult {
        val common = super.readCommonFields(input)
        // The keys read here must match the keys toJson writes one for one. Renaming a key on only
        // one side makes fromJson throw for the required fields or return null for the optional
        // ones.
        return UploadResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            uploadTimeResponse = input.getLong("upload_time_response"),
            uploadSpeed = input.getLong("upload_speed"),
            trimmedUploadSpeed = input.getLong("trimmed_upload_speed"),
            uploadFileSize = input.getLong("upload_file_size"),
            uploadLastTime = input.optLongOrNull("upload_last_time"),
            uploadFileSizes = input.optStringOrNull("upload_file_sizes"),
            uploadTimes = input.optStringOrNull("upload_times"),
            uploadCdnName = input.getString("upload_cdn_name"),
            uploadIp = input.getString("upload_ip"),
            uploadHost = input.getString("upload_host"),
            threadCount = input.getInt("upload_thread_count"),
            unreliability = input.getInt("upload_unreliability"),
            events = input.optStringOrNull("upload_events"),
            monitorType = input.getInt("upload_monitor_type"),
            speedBuffer = input.getLong("upload_speed_buffer"),
            trimmedSpeedBuffer = input.getLong("upload_trimmed_speed_buffer"),
            testDuration = input.getLong("upload_test_duration")
        )

    }

    /**
     * Writes every required field unconditionally and the four nullable ones only when set, so the
     * output always satisfies fromJson's required keys.
     */
    override fun toJson(input: UploadResult): JSONObject {
        val common = super.writeCommonFields(result = input)
        common.put("upload_time_response", input.uploadTimeResponse)
        common.put("upload_speed", input.uploadSpeed)
        common.put("trimmed_upload_speed", input.trimmedUploadSpeed)
        common.put("upload_file_size", input.uploadFileSize)
        common.putIfNotNull("upload_last_time", input.uploadLastTime)
        common.putIfNotNull("upload_file_sizes", input.uploadFileSizes)
        common.putIfNotNull("upload_times", input.uploadTimes)
        // These puts are in a different order from the reads in fromJson, which has no effect
        // because JSONObject looks keys up by name.
        common.put("upload_ip", input.uploadIp)
        common.put("upload_host", input.uploadHost)
        common.put("upload_thread_count", input.threadCount)
        common.put("upload_cdn_name", input.uploadCdnName)
        common.put("upload_unreliability", input.unreliability)
        common.putIfNotNull("upload_events", input.events)
        common.put("upload_monitor_type", input.monitorType)
        // The speed buffer, trimmed speed buffer and test duration are all required by fromJson,
        // so they must keep being written here.
        common.put("upload_speed_buffer", input.speedBuffer)
        common.put("upload_trimmed_speed_buffer", input.trimmedSpeedBuffer)
        common.put("upload_test_duration", input.testDuration)
        return common
    }
}
