package k.c.a.c.json

import org.json.JSONObject
import sdk.core.engine.job.factory.result.JobResult

/** Writes and reads the fields all job results share, under the keys the progress mappers read. */
abstract class BaseResultMapper<T : JobResult> : JsonConverter<T, JSONObject> {

    class CommonFields(
        val id: Long, val taskId: Long, val taskName: String, val jobType: String, val dataEndpoint: String,
        val timeOfResult: Long
    )

    fun writeCommonFields(result: T): JSONObject = JSONObject()
        .put("id", result.id)
        .put("task_id", result.taskId)
        .put("task_name", result.taskName)
        .put("job_type", result.jobType)
        .put("data_endpoint", result.dataEndpoint)
        .put("time_of_result", result.timeOfResult)

    fun readCommonFields(input: JSONObject) = CommonFields(
        input.getLong("id"), input.getLong("task_id"), input.getString("task_name"), input.getString("job_type"),
        input.getString("data_endpoint"), input.getLong("time_of_result")
    )
}
