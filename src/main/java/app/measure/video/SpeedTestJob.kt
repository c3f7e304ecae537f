/*
 * Measures latency to two fixed test servers and reports both in one LatencyResult. Each server
 * gets its own LatencyMeasurement run of PROBES probes. The injected mapper turns each measurement
 * result into a LatencyValue.
 */
package app.measure.video

import android.content.Context
import app.cell.TelephonyFactory
import app.core.measurement.latency.LatencyMeasurement
import app.measure.connection.ConnectionSwitcherFactory
import app.measure.speed.SpeedTestConfigMapper
import app.sdk.core.measure.testing.VideoTestFactory
import app.task.mapper.Mapper
import k.c.a.c.config.TestServers
import k.c.a.c.json.LatencyResultMapper
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import sdk.core.engine.job.factory.result.LatencyResult
import sdk.core.engine.job.factory.result.LatencyValue
import task.scheduling.ConfigRepository
import task.scheduling.SharedJobDataRepository

/**
 * The latency job: probes each latency endpoint a few times and reports the round trips. An
 * endpoint that never answers is reported with no successes rather than as an error.
 */
class SpeedTestJob(
    context: Context,
    testFactory: VideoTestFactory,
    speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: Mapper<LatencyMeasurement.Result, LatencyValue>,
    speedMeasurementResultMapper: LatencyResultMapper,
    measurementRepository: SharedJobDataRepository,
    telephonyFactory: TelephonyFactory,
    configProvider: ConfigRepository,
    connectionSwitcherFactory: ConnectionSwitcherFactory,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType: String = JobType.SPEED_TEST.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // The servers are measured one after the other. So values keep the list order, first
        // server then second, and the run lasts as long as both measurements together.
        val values = listOf(TestServers.GOOGLE, TestServers.FACEBOOK).map {
            latencyResultItemMapper.map(LatencyMeasurement(it, PROBES).run())
        }
        val now = System.currentTimeMillis()
        // The result is stamped with the system clock rather than DateTimeRepository. It carries
        // dataSource from BackgroundJob where the other jobs pass dataEndpoint.
        testListener?.onResult(jobType, LatencyResult(now, startTime, taskName, jobType, dataSource, now, values))
        finishRun(startTime, taskName)
    }

    private companion object {
        const val PROBES = 5
    }
}
