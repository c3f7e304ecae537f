/*
 * Opens one SQLite file and answers DatabaseDao calls on it. SdkDatabaseHelper runs each table's
 * create SQL when the file is first made and again on any version change, and SqliteDatabaseDao
 * takes the writable database from the helper on each call. WHERE clauses are built from column
 * lists with one ? per value, so values are bound and never enter the SQL text. Rows come back
 * through each table's readRecord, sorted by id.
 */
package k.c.a.c.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import library.sdk.core.common.database.table.BaseTable

/** The SDK's SQLite file; every table is created with it. */
class SdkDatabaseHelper(context: Context, private val tables: List<BaseTable<*>>) :
    SQLiteOpenHelper(context, "sdk_data.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = tables.forEach { db.execSQL(it.createTableSql()) }

    /**
     * An upgrade drops nothing; it only reruns each table's create SQL.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
}

/** DatabaseDao over SQLite; values are bound as parameters, and an insert replaces a row with the same key. */
class SqliteDatabaseDao(private val helper: SQLiteOpenHelper) : DatabaseDao {

    /**
     * Read from the helper on every access; SQLiteOpenHelper keeps the database it opened, so this
     * does not reopen the file each time.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    /**
     * Columns a and b give "a = ? AND b = ?", and values must come in the same order. No columns
     * gives null, which the query takes as no WHERE clause, so every row matches.
     */
    private fun where(columns: List<String>) = columns.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }

    /**
     * A size of 3 gives "column IN (?,?,?)".
     */
    private fun inList(column: String, size: Int) = "$column IN (" + List(size) { "?" }.joinToString(",") + ")"

    /**
     * The cursor is closed when reading ends, also if readRecord throws.
     */
    private fun <T> read(table: BaseTable<T>, cursor: Cursor): List<T> = cursor.use {
        val rows = ArrayList<T>()
        while (it.moveToNext()) rows.add(table.readRecord(it))
        rows
    }

    override fun count(table: BaseTable<*>): Int = DatabaseUtils.queryNumEntries(db, table.tableName()).toInt()

    override fun countById(table: BaseTable<*>, id: Long): Int =
        DatabaseUtils.queryNumEntries(db, table.tableName(), "id = ?", arrayOf(id.toString())).toInt()

    /**
     * A where clause of "1" deletes every row and makes SQLite return how many were deleted, which
     * a null clause does not.
     */
    override fun deleteAll(table: BaseTable<*>): Int = db.delete(table.tableName(), "1", null)

    override fun deleteById(table: BaseTable<*>, id: Long): Int =
        db.delete(table.tableName(), "id = ?", arrayOf(id.toString()))

    /**
     * The ids are bound as strings in one IN list.
     */
    override fun deleteByIds(table: BaseTable<*>, ids: List<Long>): Int =
        deleteWhere(table, "id", ids.map { it.toString() })

    /**
     * An empty list would build "IN ()", so 0 is returned without touching the database.
     */
    override fun deleteWhere(table: BaseTable<*>, column: String, values: List<String>): Int =
        if (values.isEmpty()) 0 else db.delete(table.tableName(), inList(column, values.size), values.toTypedArray())

    override fun <T> findAll(table: BaseTable<T>): List<T> = queryWhere(table, listOf(), listOf())

    /**
     * The first row of the id-ordered query, or null when no row has this id.
     */
    override fun <T> findById(table: BaseTable<T>, id: Long): T? =
        queryWhere(table, listOf("id"), listOf(id.toString())).firstOrNull()

    /**
     * CONFLICT_REPLACE deletes the row whose key clashes and inserts the new one; the result is
     * the new row id, or -1 on failure.
     */
    override fun insert(table: BaseTable<*>, contentValues: ContentValues): Long =
        db.insertWithOnConflict(table.tableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

    override fun queryColumn(table: BaseTable<*>, column: String): List<String> =
        db.query(table.tableName(), arrayOf(column), null, null, null, null, null).use {
            val values = ArrayList<String>()
            // A null value in the column comes back as "".
            while (it.moveToNext()) values.add(it.getString(0) ?: "")
            values
        }

    /**
     * The ids of rows matching every column = value pair; with no columns, the ids of all rows.
     */
    override fun queryIds(table: BaseTable<*>, idColumn: String, columns: List<String>, values: List<String>): List<Long> =
        db.query(table.tableName(), arrayOf(idColumn), where(columns), values.toTypedArray(), null, null, null).use {
            val ids = ArrayList<Long>()
            while (it.moveToNext()) ids.add(it.getLong(0))
            ids
        }

    override fun <T> queryWhere(table: BaseTable<T>, columns: List<String>, values: List<String>): List<T> =
        queryWhereArgs(table, null, columns, values)

    /**
     * A null projection reads every column; rows are ordered by the id column, so the table needs
     * one.
     */
    override fun <T> queryWhereArgs(table: BaseTable<T>, projection: Array<String>?, columns: List<String>, values: List<String>): List<T> =
        read(table, db.query(table.tableName(), projection, where(columns), values.toTypedArray(), null, null, "id"))

    /**
     * Returns the number of rows changed, 0 when no row has this id.
     */
    override fun updateById(table: BaseTable<*>, contentValues: ContentValues, id: Long): Long =
        db.update(table.tableName(), contentValues, "id = ?", arrayOf(id.toString())).toLong()
}
