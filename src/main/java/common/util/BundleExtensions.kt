package common.util

import android.os.Bundle

/** Stores an enum constant under its name. */
fun Bundle.putEnum(key: String, value: Enum<*>) = putString(key, value.name)

/** Logs each key and value. */
fun Bundle.logBundle() = keySet().forEach { android.util.Log.d("SDK", "$it = ${get(it)}") }
