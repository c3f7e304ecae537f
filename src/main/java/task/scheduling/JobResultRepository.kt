package task.scheduling

import k.c.a.c.database.DatabaseDao
import k.c.a.c.json.JsonDeserializer
import k.c.a.c.speedtest.TestResult
import library.sdk.core.common.database.records.JobResultRecord
import library.sdk.core.common.database.table.BaseTable
import org.json.JSONObject
import sdk.core.engine.job.factory.result.JobResult

/**
 * The job results stored in job_results, each row holding one result's JSON; the row's job type
 * picks the mapper that reads it back.
 */
class JobResultRepository(
    private val databaseDao: DatabaseDao,
    private val jobResultTable: BaseTable<JobResultRecord>,
    private val resultReaders: Map<String, JsonDeserializer<out TestResult, JSONObject>>
) {
    /** Stores the result under a new row id. */
    fun save(result: JobResult): Long = databaseDao.insert(jobResultTable, jobResultTable.toContentValues(
        JobResultRecord(0, result.taskId, result.taskName, result.jobType, result.timeOfResult, result.resultData())
    ).apply { remove("id") })

    /** The rows of these tasks; all rows when no task is named. */
    fun records(taskNames: List<String>): List<JobResultRecord> =
        databaseDao.findAll(jobResultTable).filter { taskNames.isEmpty() || it.task_name in taskNames }

    /** The result a row holds, or null when no mapper reads its job type. */
    fun read(record: JobResultRecord): TestResult? = resultReaders[record.job_type]?.fromJson(JSONObject(record.data))

    fun delete(ids: List<Long>) = databaseDao.deleteByIds(jobResultTable, ids)
}
