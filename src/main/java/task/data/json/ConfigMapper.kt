/*
 * Converts between config JSON text and ConfigResponse. parse builds a ConfigSnapshot, giving
 * absent optional fields a default, and toJson writes a success response back under the same keys
 * so that its output can be parsed again. Tasks and their nested schedule go through task and
 * taskJson, and settings travel as raw JSON text inside ConfigSettings.
 */
package task.data.json

import k.c.a.c.config.ConfigDetails
import k.c.a.c.config.ConfigResponse
import k.c.a.c.config.ConfigSettings
import k.c.a.c.config.ConfigSnapshot
import k.c.a.c.config.CrossTaskDelay
import k.c.a.c.config.CrossTaskDelayConfig
import k.c.a.c.config.ScheduleConfig
import k.c.a.c.config.TaskConfig
import library.sdk.core.common.schedule.ScheduleType
import org.json.JSONArray
import org.json.JSONObject

/** Reads the config JSON (bundled or stored) into a ConfigSnapshot and writes it back in the same form. */
class ConfigMapper {

    /**
     * Any exception while reading, such as malformed JSON or a task without id or name, ends in
     * ConfigResponseError instead of propagating.
     */
    fun parse(json: String): ConfigResponse = try {
        val o = JSONObject(json)
        ConfigResponse.ConfigResponseSuccess(
            ConfigSnapshot(
                configHash = o.optString("configHash"),
                cohortId = o.optString("cohortId"),
                metaId = o.optInt("metaId", -1),
                configId = o.optInt("configId", -1),
                lastModifiedAt = o.optString("lastModifiedAt"),
                settings = settings(o.optJSONObject("settings")) ?: ConfigSettings.getDefault(),
                details = ConfigDetails(
                    crossTaskDelayConfig = CrossTaskDelayConfig(objects(o.optJSONArray("globalDelays")).map {
                        // Each global delay needs a numeric delay, since getLong throws when it is
                        // absent; a missing tasks array becomes an empty list.
                        CrossTaskDelay(strings(it.optJSONArray("tasks")), it.getLong("delay"))
                    }),
                    tasks = objects(o.optJSONArray("tasks")).map(::task),
                    useTelephonyCallState = o.optBoolean("useTelephonyCallState", true)
                ),
                version = o.optString("version"),
                configFormatVersion = o.optInt("configFormatVersion", -1)
            )
        )
    } catch (e: Exception) {
        // e.toString() gives the exception class and message as the error text, and the exception
        // itself is kept as well.
        ConfigResponse.ConfigResponseError(e.toString(), e)
    }

    /**
     * useTelephonyCallState is written at the top level, where parse reads it. Settings are parsed
     * again from their stored text, so text that is not a JSON object throws here.
     */
    fun toJson(response: ConfigResponse.ConfigResponseSuccess): String {
        val c = response.config
        return JSONObject()
            .put("configHash", c.configHash).put("cohortId", c.cohortId).put("metaId", c.metaId)
            .put("configId", c.configId).put("lastModifiedAt", c.lastModifiedAt).put("version", c.version)
            .put("configFormatVersion", c.configFormatVersion).put("settings", JSONObject(c.settings.json))
            .put("useTelephonyCallState", c.details.useTelephonyCallState)
            .put("globalDelays", JSONArray(c.details.crossTaskDelayConfig.delays.map {
                JSONObject().put("tasks", JSONArray(it.tasks)).put("delay", it.delay)
            }))
            .put("tasks", JSONArray(c.details.tasks.map(::taskJson)))
            .toString()
    }

    /**
     * A task without a schedule object gets an empty one. Every schedule field then takes its opt
     * default: 0, false or an empty type string, except consentRequired, which defaults to true.
     */
    private fun task(t: JSONObject): TaskConfig {
        val s = t.optJSONObject("schedule") ?: JSONObject()
        return TaskConfig(
            id = t.getString("id"),
            name = t.getString("name"),
            scheduleConfig = ScheduleConfig(
                ScheduleType.fromString(s.optString("scheduleType")), s.optLong("initialDelay"),
                s.optLong("repeatPeriod"), s.optInt("repeatCount"), s.optLong("spacingDelay"),
                s.optBoolean("backoffEnabled"), s.optBoolean("rescheduleForTriggers"),
                s.optBoolean("manualExecution"), s.optBoolean("consentRequired", true),
                s.optBoolean("isNetworkIntensive"), s.optBoolean("useCrossTaskDelay")
            ),
            jobNames = strings(t.optJSONArray("jobs")),
            startTriggers = strings(t.optJSONArray("startTriggers")),
            stopTriggers = strings(t.optJSONArray("stopTriggers")),
            isExclusive = t.optBoolean("isExclusive"),
            isRetryable = t.optBoolean("isRetryable"),
            tag = t.optString("tag"),
            settings = settings(t.optJSONObject("settings"))
        )
    }

    /**
     * The inverse of task. scheduleType is written by its enum name, and settings is left out when
     * null, so task reads it back as null rather than as an empty object.
     */
    private fun taskJson(t: TaskConfig): JSONObject {
        val s = t.scheduleConfig
        return JSONObject().put("id", t.id).put("name", t.name).put("jobs", JSONArray(t.jobNames))
            .put("startTriggers", JSONArray(t.startTriggers)).put("stopTriggers", JSONArray(t.stopTriggers))
            .put("isExclusive", t.isExclusive).put("isRetryable", t.isRetryable).put("tag", t.tag)
            .putOpt("settings", t.settings?.let { JSONObject(it.json) })
            .put("schedule", JSONObject().put("scheduleType", s.scheduleType.name).put("initialDelay", s.initialDelay)
                .put("repeatPeriod", s.repeatPeriod).put("repeatCount", s.repeatCount).put("spacingDelay", s.spacingDelay)
                .put("backoffEnabled", s.backoffEnabled).put("rescheduleForTriggers", s.rescheduleForTriggers)
                .put("manualExecution", s.manualExecution).put("consentRequired", s.consentRequired)
                .put("isNetworkIntensive", s.isNetworkIntensive).put("useCrossTaskDelay", s.useCrossTaskDelay))
    }

    /**
     * Keeps the object's JSON text. Null input gives null, which parse replaces with default
     * settings at the top level but which task keeps as null.
     */
    private fun settings(o: JSONObject?) = o?.let { ConfigSettings(it.toString()) }

    /**
     * An absent array gives an empty list. a!! only runs when the length is above zero, so it
     * never sees null.
     */
    private fun strings(a: JSONArray?) = List(a?.length() ?: 0) { a!!.getString(it) }

    /**
     * Works the same way for objects; an element that is not an object throws.
     */
    private fun objects(a: JSONArray?) = List(a?.length() ?: 0) { a!!.getJSONObject(it) }
}
