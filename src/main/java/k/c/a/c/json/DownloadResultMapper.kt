/*
 * Maps a download speed result to and from JSON, adding six download_ keys to the common fields.
 * testDuration and cdnName travel as download_test_duration and download_cdn_name.
 */
package k.c.a.c.json

import org.json.JSONObject
import sdk.core.engine.job.factory.result.DownloadSpeedResult

class DownloadResultMapper : BaseResultMapper<DownloadSpeedResult>() {
    /**
     * Every download key is required: getLong, getString and getInt throw JSONException when one
     * is absent or cannot be converted.
     */
    override fun fromJson(input: JSONObject): DownloadSpeedResult {
        val common = readCommonFields(input)
        return DownloadSpeedResult(
            id = common.id,
            taskId = common.taskId,
            taskName = common.taskName,
            jobType = common.jobType,
            dataEndpoint = common.dataEndpoint,
            timeOfResult = common.timeOfResult,
            downloadSpeed = input.getLong("download_speed"),
            downloadFileSize = input.getLong("download_file_size"),
            testDuration = input.getLong("download_test_duration"),
            downloadHost = input.getString("download_host"),
            cdnName = input.getString("download_cdn_name"),
            threadCount = input.getInt("download_thread_count")
        )
    }

    /**
     * These keys must match those fromJson reads, or a stored result will not read back.
     */
    override fun toJson(input: DownloadSpeedResult): JSONObject = writeCommonFields(input)
        .put("download_speed", input.downloadSpeed)
        .put("download_file_size", input.downloadFileSize)
        .put("download_test_duration", input.testDuration)
        .put("download_host", input.downloadHost)
        .put("download_cdn_name", input.cdnName)
        .put("download_thread_count", input.threadCount)
}
