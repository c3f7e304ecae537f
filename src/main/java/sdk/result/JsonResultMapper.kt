package sdk.result

import app.measure.video.JobType
import k.c.a.c.json.DownloadResultMapper
import k.c.a.c.json.LatencyResultMapper
import k.c.a.c.json.LatencyValueMapper
import k.c.a.c.json.UploadResultMapper
import k.c.a.c.speedtest.TestResult
import org.json.JSONObject

/** Reads a job's JSON result back into the SDK's result type; null for jobs it doesn't read. */
class JsonResultMapper {
    /**
     * This keys off the job name. SPEED_TEST is read as a latency result. Malformed json makes
     * JSONObject throw.
     */
    fun map(jobId: String, json: String): TestResult? = when (JobType.fromName(jobId)) {
        JobType.SPEED_TEST -> LatencyResultMapper(LatencyValueMapper()).fromJson(JSONObject(json))
        JobType.DOWNLOAD_SPEED -> DownloadResultMapper().fromJson(JSONObject(json))
        JobType.UPLOAD_SPEED -> UploadResultMapper().fromJson(JSONObject(json))
        else -> null
    }
}
