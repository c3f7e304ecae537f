package sdk.common.util.json

import org.json.JSONObject

/** Puts the value unless it is null, so a reader's optional get finds the key missing. */
fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject = putOpt(key, value)

fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else optLong(key)

fun JSONObject.optFloatOrNull(key: String): Float? = if (isNull(key)) null else optDouble(key).toFloat()
