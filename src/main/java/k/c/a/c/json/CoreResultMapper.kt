package k.c.a.c.json

import org.json.JSONObject
import sdk.core.engine.job.factory.result.DeviceSnapshot

/** A core result: the common fields, with its app info beside them as [valueMapper] writes it. */
class CoreResultMapper(private val valueMapper: ResultValueMapper) : BaseResultMapper<DeviceSnapshot>() {
    override fun toJson(input: DeviceSnapshot): JSONObject = writeCommonFields(input).also { json ->
        valueMapper.toJson(input.appInfo).let { values -> values.keys().forEach { json.put(it, values.get(it)) } }
    }

    override fun fromJson(input: JSONObject) = readCommonFields(input).run {
        // valueMapper reads the whole object, common keys included.
        DeviceSnapshot(id, taskId, taskName, jobType, dataEndpoint, timeOfResult, valueMapper.fromJson(input))
    }
}
