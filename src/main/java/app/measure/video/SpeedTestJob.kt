package app.measure.video

import k.c.a.c.config.TestServers
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import sdk.core.engine.job.factory.result.LatencyResult
import sdk.core.engine.job.factory.result.LatencyValue
import task.scheduling.DateTimeRepository
import java.net.HttpURLConnection
import java.net.URL

/**
 * The latency job: probes each latency endpoint a few times and reports the round trips. An
 * endpoint that never answers is reported with no successes rather than as an error.
 */
class SpeedTestJob(
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType: String = JobType.SPEED_TEST.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val values = listOf(TestServers.GOOGLE, TestServers.FACEBOOK).map { endpoint ->
            val times = (1..PROBES).mapNotNull { probe(endpoint.url) }.sorted()
            LatencyValue(
                endpoint.name, endpoint.url,
                median = if (times.isEmpty()) -1 else times[times.size / 2],
                min = times.firstOrNull() ?: -1,
                max = times.lastOrNull() ?: -1,
                successCount = times.size,
                probeCount = PROBES
            )
        }
        val now = dateTimeRepository.currentTimeMillis()
        testListener?.onResult(jobType, LatencyResult(now, startTime, taskName, jobType, dataSource, now, values))
        finishRun(startTime, taskName)
    }

    /** The ms from request to response of one HEAD request, or null when it fails. */
    private fun probe(url: String): Long? {
        val start = System.nanoTime()
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 1000
            connection.readTimeout = 1000
            connection.requestMethod = "HEAD"
            connection.responseCode
            (System.nanoTime() - start) / 1_000_000
        } catch (e: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }

    private companion object {
        const val PROBES = 5
    }
}
