/*
 * An immutable broadcast receiver row, holding an id and a name.
 */
package library.sdk.core.common.database.records

data class BroadcastReceiverRecord(val id: Long, val name: String)
