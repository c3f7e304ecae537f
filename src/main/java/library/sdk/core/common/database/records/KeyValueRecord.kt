/*
 * An immutable key and value row, keyed by a string id.
 */
package library.sdk.core.common.database.records

data class KeyValueRecord(val id: String, val value: String)
