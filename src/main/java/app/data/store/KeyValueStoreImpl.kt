/*
 * Provides a string key-value store on one database table whose rows are keyed by "id". Longs and
 * booleans are stored as their string forms and parsed back on read. Each operation locks on the
 * data source object. JVM monitors are reentrant, so the nested locks taken by putLong, putBoolean
 * and findRow on the same thread do not deadlock. Every read loads the whole table and scans it
 * for the key.
 */
package app.data.store

import k.c.a.c.database.DatabaseDao
import library.sdk.core.common.database.records.KeyValueRecord
import library.sdk.core.common.database.table.BaseTable
import app.core.storage.keyvalue.KeyValueRepository

/** Key value storage; every access is serialised on the data source. */
class KeyValueStoreImpl(
    private val dataSource: DatabaseDao,
    private val keyValueTable: BaseTable<KeyValueRecord?>
) : KeyValueRepository {

    override fun getLong(key: String, defaultValue: Long): Long {
        synchronized(dataSource) {
            val record = findRow(key)
            return if (record != null) {
                // toLong throws NumberFormatException when the stored text is not a number, for
                // example a value written by putBoolean.
                record.value.toLong()

            } else {
                defaultValue
            }
        }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        synchronized(dataSource) {
            val record = findRow(key)
            return if (record != null) {
                // toBoolean yields true only for "true" in any letter case; any other stored text
                // reads as false.
                record.value.toBoolean()

            } else {
                defaultValue
            }
        }
    }

    override fun remove(key: String) {
        synchronized(dataSource) {
            synchronized(dataSource) {
                dataSource.deleteWhere(
                    keyValueTable,
                    "id",
                    listOf(key)
                )
            }
        }
    }

    override fun putString(key: String, value: String) {
        synchronized(dataSource) {
            val cv = keyValueTable.toContentValues(KeyValueRecord(key, value))
            dataSource.insert(keyValueTable, cv)
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        synchronized(dataSource) {
            putString(key, value.toString())
        }
    }

    override fun getString(key: String, defaultValue: String?): String? {
        synchronized(dataSource) {
            val record = findRow(key)
            return if (record != null) {
                record.value

            } else {
                defaultValue
            }
        }
    }

    override fun putLong(key: String, value: Long) {
        synchronized(dataSource) {
            putString(key, value.toString())
        }
    }

    private fun findRow(key: String): KeyValueRecord? {
        // Each lookup reads every row, so its cost grows with the size of the table.
        val records = synchronized(dataSource) { dataSource.findAll(keyValueTable) }
        return records.find { it?.id == key }
    }
}
