/*
 * An immutable trigger row, holding an id and a name.
 */
package library.sdk.core.common.database.records

data class TriggerRecord(val id: Long, val name: String)
