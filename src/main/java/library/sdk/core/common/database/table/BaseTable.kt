package library.sdk.core.common.database.table

import android.content.ContentValues
import android.database.Cursor

/** One SQLite table: its schema, its name and the mapping between a row and a record. */
abstract class BaseTable<T> {
    abstract fun readRecord(cursor: Cursor): T

    abstract fun toContentValues(item: T): ContentValues

    abstract fun createTableSql(): String

    abstract fun tableName(): String

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column, so a
     * misnamed column fails at once.
     */
    fun readLong(column: String, cursor: Cursor): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))

    fun readInt(column: String, cursor: Cursor): Int = cursor.getInt(cursor.getColumnIndexOrThrow(column))

    /**
     * A SQL NULL reads as null.
     */
    fun readString(column: String, cursor: Cursor): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))

    /**
     * Any nonzero value reads as true.
     */
    fun readBoolean(column: String, cursor: Cursor): Boolean = readInt(column, cursor) != 0
}
