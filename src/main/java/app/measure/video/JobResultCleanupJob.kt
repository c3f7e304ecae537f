/*
 * Deletes stored results older than an age limit read from the task config's settings JSON, then
 * ends the run; it reports neither a result nor an error.
 */
package app.measure.video

import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONObject
import task.scheduling.DateTimeRepository
import task.scheduling.JobResultRepository

/** Removes stored job results older than the config's "resultsMaxAgeMillis" (a week by default). */
class JobResultCleanupJob(
    private val jobResultRepository: JobResultRepository,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.JOB_RESULT_CLEANUP.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val maxAge = JSONObject(config.settings.json).optLong("resultsMaxAgeMillis", MAX_AGE_MS)
        // The cutoff is now minus the limit: with the default 604,800,000 ms and a clock of
        // 1,000,000,000 ms, results stored before 395,200,000 are deleted.
        jobResultRepository.deleteResultsBefore(dateTimeRepository.currentTimeMillis() - maxAge)
        finishRun(startTime, taskName)
    }

    private companion object {
        const val MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L
    }
}
