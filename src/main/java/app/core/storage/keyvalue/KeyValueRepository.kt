/*
 * Typed string, long and boolean reads, each taking a fallback default, with matching typed writes
 * and removal by key.
 */
package app.core.storage.keyvalue

/** The SDK's key-value store. */
interface KeyValueRepository {
    fun getString(key: String, defaultValue: String?): String?

    fun getLong(key: String, defaultValue: Long): Long

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun putString(key: String, value: String)

    fun putLong(key: String, value: Long)

    fun putBoolean(key: String, value: Boolean)

    fun remove(key: String)
}
