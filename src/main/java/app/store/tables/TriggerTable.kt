/*
 * Maps trigger records to and from the triggers table for BaseTable. Each row holds an id and a
 * name, and both methods use the column names that createTableSql declares.
 */
package app.store.tables

import android.content.ContentValues
import android.database.Cursor
import library.sdk.core.common.database.records.TriggerRecord
import library.sdk.core.common.database.table.BaseTable

class TriggerTable : BaseTable<TriggerRecord>() {
    override fun readRecord(cursor: Cursor): TriggerRecord {
        // A null name comes back as an empty string, so a record read from a row never has a null
        // name.
        return TriggerRecord(
            readLong("id", cursor),
            readString("name", cursor) ?: ""
        )
    }

    override fun toContentValues(item: TriggerRecord): ContentValues {
        val cV = ContentValues()
        cV.put("id", item.id)
        cV.put("name", item.name)
        return cV
    }

    override fun createTableSql(): String {
        val SQL = "create table if not exists triggers "
        // Both columns are NOT NULL, so every written row needs an id and a name.
        return SQL + "(id TEXT NOT NULL PRIMARY KEY, " + "name TEXT NOT NULL);"
    }

    override fun tableName(): String {
        return "triggers"
    }

}
