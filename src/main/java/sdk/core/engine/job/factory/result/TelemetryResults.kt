/*
 * Three JobResult kinds whose resultData builds their JSON. SpeedResult writes it inline, while
 * the other two hand themselves to a mapper. The id, task and time fields come from JobResult.
 */
package sdk.core.engine.job.factory.result

import app.measure.video.result.AppInfo
import app.measure.video.result.NetworkInfo
import k.c.a.c.json.CoreResultMapper
import k.c.a.c.json.ReflectionResultMapper
import k.c.a.c.json.ResultValueMapper
import org.json.JSONObject

/** A measured speed, in kbit/s. */
class SpeedResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val speed: Long
) : JobResult {
    /**
     * Only the speed is written, under "SPEED"; the id, task and time fields are left out of this
     * JSON.
     */
    override fun resultData() = JSONObject().put("SPEED", speed).toString()
}

/** The app, SDK and config versions of a core report. */
class DeviceSnapshot(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appInfo: AppInfo
) : JobResult {
    /**
     * CoreResultMapper is given a ResultValueMapper for the values, and its JSON output is turned
     * into text.
     */
    override fun resultData() = CoreResultMapper(ResultValueMapper()).toJson(this).toString()
}

/** A network reflection, with the versions it was taken under. */
class ReflectionResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val networkInfo: NetworkInfo
) : JobResult {
    /**
     * A new mapper is made on each call, and nothing is cached.
     */
    override fun resultData() = ReflectionResultMapper().toJson(this).toString()
}
