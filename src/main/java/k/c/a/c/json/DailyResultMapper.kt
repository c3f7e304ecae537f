/*
 * Stores a daily result's values flat beside the six common fields and splits them apart again by
 * key name.
 */
package k.c.a.c.json

import org.json.JSONObject
import sdk.core.engine.job.factory.result.DailyResult

/** The values sit beside the common fields; every other key reads back as a value. */
class DailyResultMapper : BaseResultMapper<DailyResult>() {
    override fun toJson(input: DailyResult): JSONObject {
        val json = writeCommonFields(input)
        // A value stored under a common key name, such as "id", overwrites that common field in
        // the JSON.
        input.values.keys().forEach { json.put(it, input.values.get(it)) }
        return json
    }

    override fun fromJson(input: JSONObject): DailyResult {
        val common = readCommonFields(input)
        val values = JSONObject()
        // Every key outside COMMON_KEYS goes back into values, including keys added to the object
        // after it was written.
        input.keys().forEach { if (it !in COMMON_KEYS) values.put(it, input.get(it)) }
        return DailyResult(common.id, common.taskId, common.taskName, common.jobType, common.dataEndpoint,
            common.timeOfResult, values)
    }

    private companion object {
        /**
         * Must match the keys writeCommonFields writes.
         */
        val COMMON_KEYS = setOf("id", "task_id", "task_name", "job_type", "data_endpoint", "time_of_result")
    }
}
