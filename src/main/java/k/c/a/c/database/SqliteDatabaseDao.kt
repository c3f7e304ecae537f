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

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
}

/** DatabaseDao over SQLite; values are bound as parameters, and an insert replaces a row with the same key. */
class SqliteDatabaseDao(private val helper: SQLiteOpenHelper) : DatabaseDao {

    private val db: SQLiteDatabase get() = helper.writableDatabase

    private fun where(columns: List<String>) = columns.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }

    private fun inList(column: String, size: Int) = "$column IN (" + List(size) { "?" }.joinToString(",") + ")"

    private fun <T> read(table: BaseTable<T>, cursor: Cursor): List<T> = cursor.use {
        val rows = ArrayList<T>()
        while (it.moveToNext()) rows.add(table.readRecord(it))
        rows
    }

    override fun count(taskTable: BaseTable<*>): Int = DatabaseUtils.queryNumEntries(db, taskTable.tableName()).toInt()

    override fun countById(taskTable: BaseTable<*>, id: Long): Int =
        DatabaseUtils.queryNumEntries(db, taskTable.tableName(), "id = ?", arrayOf(id.toString())).toInt()

    override fun deleteAll(taskTable: BaseTable<*>): Int = db.delete(taskTable.tableName(), "1", null)

    override fun deleteById(taskTable: BaseTable<*>, id: Long): Int =
        db.delete(taskTable.tableName(), "id = ?", arrayOf(id.toString()))

    override fun deleteByIds(taskTable: BaseTable<*>, ids: List<Long>): Int =
        deleteWhere(taskTable, "id", ids.map { it.toString() })

    override fun deleteWhere(taskTable: BaseTable<*>, column: String, values: List<String>): Int =
        if (values.isEmpty()) 0 else db.delete(taskTable.tableName(), inList(column, values.size), values.toTypedArray())

    override fun <T> findAll(taskTable: BaseTable<T>): List<T> = queryWhere(taskTable, listOf(), listOf())

    override fun <T> findById(taskTable: BaseTable<T>, id: Long): T? =
        queryWhere(taskTable, listOf("id"), listOf(id.toString())).firstOrNull()

    override fun insert(taskTable: BaseTable<*>, contentValues: ContentValues): Long =
        db.insertWithOnConflict(taskTable.tableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

    override fun queryColumn(taskTable: BaseTable<*>, column: String): List<String> =
        db.query(taskTable.tableName(), arrayOf(column), null, null, null, null, null).use {
            val values = ArrayList<String>()
            while (it.moveToNext()) values.add(it.getString(0) ?: "")
            values
        }

    override fun queryIds(taskTable: BaseTable<*>, idColumn: String, columns: List<String>, values: List<String>): List<Long> =
        db.query(taskTable.tableName(), arrayOf(idColumn), where(columns), values.toTypedArray(), null, null, null).use {
            val ids = ArrayList<Long>()
            while (it.moveToNext()) ids.add(it.getLong(0))
            ids
        }

    override fun <T> queryWhere(taskTable: BaseTable<T>, columns: List<String>, values: List<String>): List<T> =
        queryWhereArgs(taskTable, null, columns, values)

    override fun <T> queryWhereArgs(taskTable: BaseTable<T>, projection: Array<String>?, columns: List<String>, values: List<String>): List<T> =
        read(taskTable, db.query(taskTable.tableName(), projection, where(columns), values.toTypedArray(), null, null, "id"))

    override fun updateById(taskTable: BaseTable<*>, contentValues: ContentValues, id: Long): Long =
        db.update(taskTable.tableName(), contentValues, "id = ?", arrayOf(id.toString())).toLong()
}
