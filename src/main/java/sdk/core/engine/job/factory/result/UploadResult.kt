/*
 * The upload measurement record. resultData serialises it through UploadResultMapper, which is the
 * same mapper JsonResultMapper uses to read UPLOAD_SPEED results back.
 */
package sdk.core.engine.job.factory.result

import k.c.a.c.json.UploadResultMapper

/** The upload job's result: speeds in kbit/s, sizes in bytes, times in ms. */
data class UploadResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val uploadTimeResponse: Long,
    val uploadSpeed: Long,
    val trimmedUploadSpeed: Long,
    val uploadFileSize: Long,
    val uploadLastTime: Long?,
    val uploadFileSizes: String?,
    val uploadTimes: String?,
    val uploadCdnName: String,
    val uploadIp: String,
    val uploadHost: String,
    val threadCount: Int,
    val unreliability: Int,
    val events: String?,
    val monitorType: Int,
    val speedBuffer: Long,
    val trimmedSpeedBuffer: Long,
    val testDuration: Long
) : JobResult {
    /**
     * A new mapper is made on each call; the nullable fields such as uploadLastTime and events are
     * left to the mapper.
     */
    override fun resultData() = UploadResultMapper().toJson(this).toString()
}
