package sdk.core.engine.job.factory.result

import k.c.a.c.json.DailyResultMapper
import org.json.JSONObject

/** What a device or housekeeping job records: its values by upload key (MODEL, SDK_VERSION, ...). */
class DailyResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val values: JSONObject
) : JobResult {
    /**
     * A new mapper and new JSON text are made on every call, and nothing is cached.
     */
    override fun resultData() = DailyResultMapper().toJson(this).toString()
}
