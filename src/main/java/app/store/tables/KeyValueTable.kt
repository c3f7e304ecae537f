/*
 * Stores string key and value pairs in the key_value_data table. The record type is nullable, so a
 * read may yield no record and a write may be handed null.
 */
package app.store.tables

import android.content.ContentValues
import android.database.Cursor
import library.sdk.core.common.database.records.KeyValueRecord
import library.sdk.core.common.database.table.BaseTable

class KeyValueTable : BaseTable<KeyValueRecord?>() {

    // A row without an id yields no record.
    override fun readRecord(cursor: Cursor): KeyValueRecord? {
        var keyValueRecord: KeyValueRecord? = null
        val id = readString("id", cursor)
        if (id != null) {
            keyValueRecord = KeyValueRecord(id, readString("value", cursor) ?: "")
        }
        return keyValueRecord
    }

    /**
     * For a null item, both keys get a null value, which the NOT NULL columns declared below
     * refuse when the row is written.
     */
    override fun toContentValues(item: KeyValueRecord?): ContentValues {
        val cV = ContentValues()
        cV.put("id", item?.id)
        cV.put("value", item?.value)
        return cV
    }

    override fun createTableSql(): String {
        val SQL = "create table if not exists key_value_data "
        // id is the primary key, so each key string can occur in only one row.
        return SQL + "(id TEXT NOT NULL PRIMARY KEY, " + "value TEXT NOT NULL);"
    }

    override fun tableName(): String {
        return "key_value_data"
    }
}
