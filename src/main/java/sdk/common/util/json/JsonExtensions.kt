package sdk.common.util.json

import org.json.JSONObject

/** Puts the value only when it is not null. */
fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject = putOpt(key, value)

fun JSONObject.optLongOrNull(key: String): Long? = if (has(key) && !isNull(key)) getLong(key) else null

fun JSONObject.optStringOrNull(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null

fun JSONObject.optFloatOrNull(key: String): Float? = if (isNull(key)) null else optDouble(key).toFloat()
