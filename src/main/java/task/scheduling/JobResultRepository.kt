package task.scheduling

import app.store.tables.JobResultTable
import k.c.a.c.database.DatabaseDao
import k.c.a.c.speedtest.TestResult
import library.sdk.core.common.database.records.JobResultRecord
import task.execution.Task
import task.execution.TaskStatus

/** The job results of the task runs, kept in job_results until they are sent. */
class JobResultRepository(
    private val dataSource: DatabaseDao,
    private val table: JobResultTable,
    private val dateTimeRepository: DateTimeRepository
) {
    /**
     * Every access locks dataSource, so an insert never lands between another call's read and
     * delete.
     */
    fun addResult(task: Task, jobType: String, result: TestResult) = synchronized(dataSource) {
        val record = JobResultRecord(0, task.id, task.name, jobType, dateTimeRepository.currentTimeMillis(), result.resultData())
        // The row id is the table's own.
        dataSource.insert(table, table.toContentValues(record).apply { remove("id") })
    }

    fun clear() = synchronized(dataSource) { dataSource.deleteAll(table) }

    fun getResults(): List<JobResultRecord> = synchronized(dataSource) { dataSource.findAll(table) }

    /** Removes the results with these row ids, as once they are sent. */
    fun deleteResults(ids: List<Long>) = synchronized(dataSource) { dataSource.deleteByIds(table, ids) }

    /** Removes the results stored before [time]. */
    fun deleteResultsBefore(time: Long) = synchronized(dataSource) {
        // Strictly before: a row stored exactly at time stays.
        dataSource.deleteByIds(table, dataSource.findAll(table).filter { it.time_in_millis < time }.map { it.id })
    }

    /** A task that was stopped stays stopped until it is scheduled again. */
    fun hasTerminated(taskName: String, status: TaskStatus) = status == TaskStatus.STOPPED
}
