package sdk.core.engine.job.factory.result

import k.c.a.c.json.DownloadResultMapper

/** The download job's result: speed in kbit/s, bytes read, duration in ms. */
data class DownloadSpeedResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val downloadSpeed: Long,
    val downloadFileSize: Long,
    val testDuration: Long,
    val downloadHost: String,
    val cdnName: String,
    val threadCount: Int
) : JobResult {
    /**
     * JsonResultMapper reads this same text back for DOWNLOAD_SPEED jobs, so both directions must
     * change together.
     */
    override fun resultData() = DownloadResultMapper().toJson(this).toString()
}
