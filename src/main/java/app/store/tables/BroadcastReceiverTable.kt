/*
 * Maps broadcast receiver records to and from the broadcast_receivers table: readRecord builds a
 * record from the cursor's current row, toContentValues turns one back into column values, and
 * createTableSql and tableName give this BaseTable subclass its schema and name.
 */
package app.store.tables

import android.content.ContentValues
import android.database.Cursor
import library.sdk.core.common.database.records.BroadcastReceiverRecord
import library.sdk.core.common.database.table.BaseTable

class BroadcastReceiverTable : BaseTable<BroadcastReceiverRecord>() {
    override fun readRecord(cursor: Cursor): BroadcastReceiverRecord {
        return BroadcastReceiverRecord(
            readLong("id", cursor),
            readString("name", cursor) ?: ""
        )
    }

    override fun toContentValues(item: BroadcastReceiverRecord): ContentValues {
        val cV = ContentValues()
        cV.put("id", item.id)
        cV.put("name", item.name)
        return cV
    }

    override fun createTableSql(): String {
        val SQL = "create table if not exists broadcast_receivers "
        // Because of "if not exists", a repeat call does nothing, and editing this schema does not
        // change a table that already exists.
        return SQL + "(id TEXT NOT NULL PRIMARY KEY, " + "name TEXT NOT NULL);"
    }

    override fun tableName(): String {
        return "broadcast_receivers"
    }
}
