/*
 * Reads every stored usage record and turns each into a JSON object with its day, network fields,
 * run counts and byte totals. It reports them as one array under DATA_USAGE in a DailyResult. The
 * run opens with the base runTest and closes with finishRun.
 */
package app.measure.video

import app.data.store.TaskDataUsageRepositoryImpl
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.engine.job.factory.result.DailyResult
import task.scheduling.DateTimeRepository

/** Records the data the tasks used, per task, network and day, as the task runs counted it. */
class DataUsageJob(
    private val dataUsageRepository: TaskDataUsageRepositoryImpl,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.DATA_USAGE.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // The day and byte fields go through toLong, so the upload carries numbers. An empty
        // repository still yields a result, with an empty array.
        val usage = JSONArray(dataUsageRepository.getDataUsage().map {
            JSONObject().put("TASK_NAME", it.taskName).put("DAY", it.consumptionForDay.toLong())
                .put("NETWORK_TYPE", it.networkType).put("NETWORK_CONNECTION_TYPE", it.networkConnectionType)
                .put("NETWORK_GENERATION", it.networkGeneration)
                .put("FOREGROUND_COUNT", it.foregroundTaskCount).put("BACKGROUND_COUNT", it.backgroundTaskCount)
                .put("FOREGROUND_DOWNLOAD", it.foregroundDownloadDataUsage.toLong())
                .put("BACKGROUND_DOWNLOAD", it.backgroundDownloadDataUsage.toLong())
                .put("FOREGROUND_UPLOAD", it.foregroundUploadDataUsage.toLong())
                .put("BACKGROUND_UPLOAD", it.backgroundUploadDataUsage.toLong())
                .put("FOREGROUND_TOTAL", it.foregroundDataUsage.toLong())
                .put("BACKGROUND_TOTAL", it.backgroundDataUsage.toLong())
        })
        // One clock reading fills both time positions of the DailyResult, so they always match.
        val time = dateTimeRepository.currentTimeMillis()
        // testListener is nullable. With none set, the result is dropped but the run still reaches
        // finishRun.
        testListener?.onResult(jobType, DailyResult(time, startTime, taskName, jobType, dataEndpoint, time,
            JSONObject().put("DATA_USAGE", usage)))
        finishRun(startTime, taskName)
    }
}
