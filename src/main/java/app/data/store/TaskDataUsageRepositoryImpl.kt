/*
 * Accumulates per-task data usage into daily rows, one for each combination of task name, network
 * type, connection type, generation and calendar day. recordTaskDataUsage truncates the event time
 * to local midnight and looks for a matching row. It then either adds the new byte counts to that
 * row and bumps one of its two task counters, or maps the event into a new row. After every write
 * it trims the table to 730 rows. getDataUsage returns all rows unfiltered.
 */
package app.data.store

import k.c.a.c.database.DatabaseDao
import library.sdk.core.common.database.records.TaskStatsRecord
import library.sdk.core.common.database.table.BaseTable
import k.c.a.c.json.JsonConverter
import task.scheduling.TaskDataUsageRepository
import app.data.usage.TaskDataUsage
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TaskDataUsageRepositoryImpl(
    private var dataSource: DatabaseDao,
    private val mapper: JsonConverter<TaskStatsRecord, TaskDataUsage>,
    private val taskStatsTable: BaseTable<TaskStatsRecord>
) : TaskDataUsageRepository {

    /** Each task's usage per network and day, as recorded. */
    fun getDataUsage(): List<TaskStatsRecord> = dataSource.findAll(taskStatsTable)

    override fun recordTaskDataUsage(taskDataUsage: TaskDataUsage) {

        // The timestamp is epoch milliseconds, read in the default time zone.
        val calendar = GregorianCalendar().apply {
            time = Date(taskDataUsage.timestamp)
        }

        // beginning of calculated day
        val dayStart = GregorianCalendar().apply {
            // clear() zeroes every field, so only year, month and day remain; an event at 15:42
            // local time yields 00:00 of that same local day in milliseconds.
            clear()
            set(Calendar.YEAR, calendar[Calendar.YEAR])
            set(Calendar.MONTH, calendar[Calendar.MONTH])
            set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH])
        }.timeInMillis

        // The day is matched by its string form, the same form written into consumptionForDay on
        // update; if several rows match, only the first is used.
        val existingRecord = dataSource.queryWhere(
            taskStatsTable,
            listOf(
                "task_name",
                "network_type",
                "network_connection_type",
                "network_generation",
                "consumption_date"
            ),
            listOf(
                taskDataUsage.taskName,
                taskDataUsage.networkType.toString(),
                taskDataUsage.networkConnectionType.toString(),
                taskDataUsage.networkGeneration.toString(),
                dayStart.toString()
            )
        ).firstOrNull()

        if (existingRecord != null) {
            // Stored usage values are strings, parsed with toLong before the event's bytes are
            // added; e.g. stored "1000" plus 250 gives 1250, stored back as "1250".
            val newForegroundDataUsage =
                existingRecord.foregroundDataUsage.toLong() + taskDataUsage.foregroundDataUsage
            val newBackgroundDataUsage =
                existingRecord.backgroundDataUsage.toLong() + taskDataUsage.backgroundDataUsage
            val newForegroundUploadDataUsage =
                existingRecord.foregroundUploadDataUsage.toLong() + taskDataUsage.foregroundUploadDataUsage
            val newBackgroundUploadDataUsage =
                existingRecord.backgroundUploadDataUsage.toLong() + taskDataUsage.backgroundUploadDataUsage
            val newForegroundDownloadDataUsage =
                existingRecord.foregroundDownloadDataUsage.toLong() + taskDataUsage.foregroundDownloadDataUsage
            val newBackgroundDownloadDataUsage =
                existingRecord.backgroundDownloadDataUsage.toLong() + taskDataUsage.backgroundDownloadDataUsage

            // A positive foregroundCount increments foregroundTaskCount by exactly one whatever
            // its size, e.g. 3 adds 1; otherwise backgroundTaskCount gets the increment.
            val record = TaskStatsRecord(
                id = existingRecord.id,
                taskName = existingRecord.taskName,
                networkType = existingRecord.networkType,
                networkConnectionType = existingRecord.networkConnectionType,
                networkGeneration = existingRecord.networkGeneration,
                consumptionForDay = dayStart.toString(),
                foregroundTaskCount = if (taskDataUsage.foregroundCount > 0) existingRecord.foregroundTaskCount + 1 else existingRecord.foregroundTaskCount,
                backgroundTaskCount = if (taskDataUsage.foregroundCount > 0) existingRecord.backgroundTaskCount else existingRecord.backgroundTaskCount + 1,
                foregroundDataUsage = newForegroundDataUsage.toString(),
                backgroundDataUsage = newBackgroundDataUsage.toString(),
                foregroundDownloadDataUsage = newForegroundDownloadDataUsage.toString(),
                backgroundDownloadDataUsage = newBackgroundDownloadDataUsage.toString(),
                foregroundUploadDataUsage = newForegroundUploadDataUsage.toString(),
                backgroundUploadDataUsage = newBackgroundUploadDataUsage.toString()
            )

            // Keeping the existing id makes this update the matched row in place instead of adding
            // another.
            dataSource.updateById(taskStatsTable, taskStatsTable.toContentValues(record), record.id)
        } else {
            // If the mapper returns null, nothing is inserted, but the trimming below still runs.
            val newRow = mapper.fromJson(taskDataUsage)
            if (newRow != null) {
                val cv = taskStatsTable.toContentValues(newRow)
                // The day start replaces the mapped date, so later events on the same day can find
                // this row.
                cv.put("consumption_date", dayStart)
                // Remove the id before inserting the row
                cv.remove("id")
                dataSource.insert(taskStatsTable, cv)
            }
        }

        // Keep at most 730 rows, deleting the first ones returned
        val ids = dataSource.findAll(taskStatsTable).map { it.id }
        // With 735 rows, 5 are deleted: the first 5 ids in findAll order, whatever rows that order
        // puts first.
        val rowsToRemove = ids.size - 730
        // At 730 rows or fewer, nothing is deleted.
        if (rowsToRemove > 0) {
            val idsToDelete = ids.take(rowsToRemove)
            dataSource.deleteByIds(taskStatsTable, idsToDelete)
        }
    }
}
