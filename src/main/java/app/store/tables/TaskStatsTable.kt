/*
 * Maps per-task usage statistics to and from the task_stats table. Each row holds one task name
 * and one consumption date, with network details, foreground and background execution counts, and
 * data usage split into overall, download and upload figures. readRecord and toContentValues must
 * stay in step with the columns created by createTableSql, because BaseTable works only through
 * these overrides.
 */
package app.store.tables

import android.content.ContentValues
import android.database.Cursor
import library.sdk.core.common.database.records.TaskStatsRecord
import library.sdk.core.common.database.table.BaseTable

class TaskStatsTable : BaseTable<TaskStatsRecord>() {
    override fun readRecord(cursor: Cursor): TaskStatsRecord {
        // Arguments are positional, so this order must follow the TaskStatsRecord constructor. Any
        // null text column, including the nullable network_generation and the download and upload
        // usage columns, comes back as an empty string rather than null.
        return TaskStatsRecord(
            readLong("id", cursor),
            readString("task_name", cursor) ?: "",
            readInt("network_type", cursor),
            readInt("network_connection_type", cursor),
            readString("network_generation", cursor) ?: "",
            readString("consumption_date", cursor) ?: "",
            readInt("foreground_execution_count", cursor),
            readInt("background_execution_count", cursor),
            readString("foreground_data_usage", cursor) ?: "",
            readString("background_data_usage", cursor) ?: "",
            readString("foreground_download_data_usage", cursor) ?: "",
            readString("background_download_data_usage", cursor) ?: "",
            readString("foreground_upload_data_usage", cursor) ?: "",
            readString("background_upload_data_usage", cursor) ?: ""
        )
    }

    override fun toContentValues(item: TaskStatsRecord): ContentValues {
        val cV = ContentValues()
        // Record property names differ from column names in several places, for example
        // consumptionForDay goes to consumption_date and foregroundTaskCount to
        // foreground_execution_count, so renaming a column means editing both methods.
        cV.put("id", item.id)
        cV.put("task_name", item.taskName)
        cV.put("network_type", item.networkType)
        cV.put(
            "network_connection_type",
            item.networkConnectionType
        )
        cV.put(
            "network_generation",
            item.networkGeneration
        )
        cV.put("consumption_date", item.consumptionForDay)
        cV.put("foreground_execution_count", item.foregroundTaskCount)
        cV.put("background_execution_count", item.backgroundTaskCount)
        cV.put("foreground_data_usage", item.foregroundDataUsage)
        cV.put("background_data_usage", item.backgroundDataUsage)
        cV.put("foreground_download_data_usage", item.foregroundDownloadDataUsage)
        cV.put("background_download_data_usage", item.backgroundDownloadDataUsage)
        cV.put("foreground_upload_data_usage", item.foregroundUploadDataUsage)
        cV.put("background_upload_data_usage", item.backgroundUploadDataUsage)

        return cV
    }

    override fun createTableSql(): String {
        val SQL = "create table if not exists task_stats "
        // With AUTOINCREMENT, SQLite does not reuse the id of a deleted row. Only task_name,
        // consumption_date and the two overall data usage columns are NOT NULL; the usage figures
        // are stored as text.
        return SQL + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + "task_name TEXT NOT NULL, " +
                "network_type INTEGER, " + "network_connection_type INTEGER, " + "network_generation TEXT, " +
                "consumption_date TEXT NOT NULL, " +
                "foreground_execution_count INTEGER, " +
                "background_execution_count INTEGER, " +
                "foreground_data_usage TEXT NOT NULL, " +
                "background_data_usage TEXT NOT NULL, " +
                "foreground_download_data_usage TEXT, " + "background_download_data_usage TEXT, " +
                "foreground_upload_data_usage TEXT, " + "background_upload_data_usage TEXT);"
    }

    override fun tableName(): String {
        return "task_stats"
    }

}
