/*
 * A background job whose run calls the base runTest, asks ResultHandler to update, then marks the
 * run finished. It reports no result of its own.
 */
package app.measure.video

import app.sdk.init.ResultHandler
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import task.scheduling.DateTimeRepository

/** Fetches the SDK config from the server; ResultHandler applies what comes back. */
class ConfigUpdateJob(
    private val configUpdater: ResultHandler,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    /**
     * The CONFIG_UPDATE name identifies this job's type.
     */
    override val jobType = JobType.CONFIG_UPDATE.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        configUpdater.update()
        finishRun(startTime, taskName)
    }
}
