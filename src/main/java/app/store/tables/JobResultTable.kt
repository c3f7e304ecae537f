/*
 * Converts job result records to and from rows of the job_results table for BaseTable. readRecord
 * and toContentValues use the same six column names that createTableSql declares. tableName
 * returns the table those statements refer to.
 */
package app.store.tables

import android.content.ContentValues
import android.database.Cursor
import library.sdk.core.common.database.records.JobResultRecord
import library.sdk.core.common.database.table.BaseTable

class JobResultTable : BaseTable<JobResultRecord>() {
    override fun readRecord(cursor: Cursor): JobResultRecord {
        // Values are passed by position, so the read order must match the JobResultRecord
        // constructor's parameter order. A null text column comes back as an empty string, not
        // null.
        return JobResultRecord(
            readLong("id", cursor),
            readLong("task_id", cursor),
            readString("task_name", cursor) ?: "",
            readString("job_type", cursor) ?: "",
            readLong("time_in_millis", cursor),
            readString("data", cursor) ?: ""
        )
    }

    override fun toContentValues(item: JobResultRecord): ContentValues {
        val cV = ContentValues()
        cV.put("id", item.id)
        cV.put("task_id", item.task_id)
        cV.put("task_name", item.task_name)
        cV.put("job_type", item.job_type)
        cV.put("time_in_millis", item.time_in_millis)
        cV.put("data", item.data)
        return cV
    }

    override fun createTableSql(): String {
        val SQL = "create table if not exists job_results "
        // time_in_millis is the one column that may hold null, apart from the INTEGER PRIMARY KEY
        // id; every other column needs a value on each written row.
        return SQL + "(id INTEGER PRIMARY KEY, " + "task_id INTEGER NOT NULL, " + "task_name TEXT NOT NULL, " + "job_type TEXT NOT NULL, " + "time_in_millis INTEGER, " + "data TEXT NOT NULL);"
    }

    override fun tableName(): String {
        return "job_results"
    }

}
