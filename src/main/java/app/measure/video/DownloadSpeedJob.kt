/*
 * Starts threadCount threads that each open the fixed download endpoint and read it through a 64
 * KB buffer. Each stops when durationMs has passed since one shared start or when its stream ends,
 * adding every read to a shared AtomicLong. After joining all threads, the job saves the
 * endpoint's host. It then reports an error when nothing was read or no time passed, and otherwise
 * a DownloadSpeedResult. Only the first exception from any thread is kept for the error report.
 */
package app.measure.video

import android.content.Context
import android.os.SystemClock
import app.cell.TelephonyFactory
import app.core.crash.CrashReporter
import app.core.measurement.latency.LatencyMeasurement
import app.measure.connection.ConnectionSwitcherFactory
import app.measure.speed.SpeedTestConfigMapper
import app.sdk.core.measure.testing.VideoTestFactory
import app.task.mapper.Mapper
import k.c.a.c.config.TestServers
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import sdk.core.engine.job.factory.result.DownloadSpeedResult
import sdk.core.engine.job.factory.result.LatencyValue
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.SharedJobDataRepository
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/**
 * The download job: several threads read the download file for a fixed time; the speed is the
 * bytes read over that time. A download that reads nothing is an error.
 */
class DownloadSpeedJob(
    context: Context,
    testFactory: VideoTestFactory,
    speedTestConfigMapper: SpeedTestConfigMapper,
    latencyResultItemMapper: Mapper<LatencyMeasurement.Result, LatencyValue>,
    private val measurementRepository: SharedJobDataRepository,
    telephonyFactory: TelephonyFactory,
    configProvider: ConfigRepository,
    private val dateTimeRepository: DateTimeRepository,
    connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val crashReporter: CrashReporter,
    jobIdFactory: SpeedTestHelper,
    private val durationMs: Long = 3000,
    private val threadCount: Int = 2
) : BackgroundJob(jobIdFactory) {
    override val jobType: String = JobType.DOWNLOAD_SPEED.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val endpoint = TestServers.GOOGLE_STORAGE
        // Shared by every worker. addAndGet keeps concurrent reads from losing counts.
        val bytes = AtomicLong()
        // compareAndSet(null, e) keeps only the first failure across all threads; later ones are
        // dropped.
        val failure = AtomicReference<Exception>()
        // One start for all threads gives them a common deadline, and connect time counts against
        // it.
        val start = SystemClock.elapsedRealtime()
        val workers = (1..threadCount).map {
            thread(name = "download-$it") {
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(endpoint.url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    val buffer = ByteArray(64 * 1024)
                    connection.inputStream.use { input ->
                        while (SystemClock.elapsedRealtime() - start < durationMs) {
                            // A blocking read can run past the deadline by up to the 5 s read
                            // timeout. The duration below measures the real elapsed time, overrun
                            // included.
                            val read = input.read(buffer)
                            // A negative count means the stream has ended, so a file smaller than
                            // the window ends the worker early.
                            if (read < 0) break
                            bytes.addAndGet(read.toLong())
                        }
                    }
                } catch (e: Exception) {
                    failure.compareAndSet(null, e)
                } finally {
                    connection?.disconnect()
                }
            }
        }
        // Joined before bytes and duration are read, so every worker's count is in.
        workers.forEach { it.join() }
        val duration = SystemClock.elapsedRealtime() - start
        measurementRepository.saveHost(startTime, URL(endpoint.url).host)
        // A worker that failed still keeps the bytes it read before failing. A partial read with
        // an exception therefore takes the success branch.
        if (bytes.get() == 0L || duration <= 0) {
            failure.get()?.let { crashReporter.report("download failed", it) }
            testListener?.onError(jobType, "download failed: ${failure.get()}")
        } else {
            val now = dateTimeRepository.currentTimeMillis()
            // bytes times 8 over ms gives bits per ms, truncated by integer division. For example,
            // 3,750,000 bytes over 3000 ms gives 30,000,000 / 3000 = 10,000.
            testListener?.onResult(jobType, DownloadSpeedResult(now, startTime, taskName, jobType, dataSource, now,
                downloadSpeed = bytes.get() * 8 / duration, downloadFileSize = bytes.get(), testDuration = duration,
                downloadHost = endpoint.url, cdnName = endpoint.name, threadCount = threadCount))
        }
        // Reached on both branches, so the run finishes after an error as well.
        finishRun(startTime, taskName)
    }
}
