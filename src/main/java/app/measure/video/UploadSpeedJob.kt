/*
 * Measures upload speed against one fixed test server by driving an UploadTask directly. The task,
 * its body and its shared stats are built first, then a sampler thread and threadCount worker
 * threads run against them. The listener gathers worker errors and named events under locks
 * because several threads can call it. After the workers finish, the task is stopped and sampled
 * out, and the stats give either one UploadResult or an error; finishRun ends both paths.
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
import app.core.config.RequestConfig
import app.core.measure.ProgressListener
import app.core.measure.http.HttpHeader
import app.upload.StreamBody
import app.upload.UploadConfig
import app.upload.UploadTask
import app.upload.UploadThread
import k.c.a.c.config.TestServers
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.engine.job.factory.result.UploadResult
import sdk.core.engine.job.factory.result.LatencyValue
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.SharedJobDataRepository
import java.net.URL
import kotlin.concurrent.thread

/**
 * The upload job: an UploadTask with its worker threads and traffic sampler sends random bytes to
 * the upload server until its time limit; the speed is the bytes sent over the sending time. An
 * upload that sends nothing is an error.
 */
class UploadSpeedJob(
    context: Context,
    testFactory: VideoTestFactory,
    configProvider: ConfigRepository,
    telephonyFactory: TelephonyFactory,
    speedTestConfigMapper: SpeedTestConfigMapper,
    latencyResultItemMapper: Mapper<LatencyMeasurement.Result, LatencyValue>,
    private val measurementRepository: SharedJobDataRepository,
    private val dateTimeRepository: DateTimeRepository,
    connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val crashReporter: CrashReporter,
    jobIdFactory: SpeedTestHelper,
    private val durationMs: Long = 3000,
    private val threadCount: Int = 2
) : BackgroundJob(jobIdFactory) {
    override val jobType: String = JobType.UPLOAD_SPEED.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val endpoint = TestServers.AKAMAI_BASE
        val events = JSONArray()
        val errors = mutableListOf<Exception>()
        val listener = object : ProgressListener {
            override fun onError(e: Exception, elapsed: Long) {
                synchronized(errors) { errors.add(e) }
            }

            override fun onEvent(name: String, headers: Array<HttpHeader>?, elapsed: Long) {
                synchronized(events) { events.put(JSONObject().put("name", name).put("time", elapsed)) }
            }

            override fun getResult() = synchronized(events) { events.toString() }
        }
        val body = StreamBody(endpoint.url)
        val task = UploadTask(100, threadCount, RequestConfig(durationMs, 0, false),
            UploadConfig(endpoint.url, endpoint.name), listener, null, null, 0, 1024, null)
        task.body = body
        // The start time is set before any thread starts, so every thread sees the same start.
        task.startTime = SystemClock.elapsedRealtime()
        // The sampler is a daemon thread, so it cannot keep the process alive if it does not end.
        val sampler = thread(isDaemon = true, name = "upload-sampler") { task.awaitTask.run() }
        val workers = (1..threadCount).map { thread(name = "upload-$it") { UploadThread(task, body, task.stats).run() } }
        // The workers are joined first. Only then are stopWorkers and finishSampling called, and
        // the sampler gets at most one second to end after that.
        workers.forEach { it.join() }
        task.stopWorkers()
        task.finishSampling()
        sampler.join(1000)
        val eventsJson = task.stop()
        val stats = task.stats
        // The host is saved under startTime even when the upload fails.
        measurementRepository.saveHost(startTime, URL(endpoint.url).host)
        // This check also keeps the speed division below from dividing by zero. The error text
        // holds the first recorded exception, or "null" when none was recorded.
        if (stats.transferBytes == 0L || stats.transferTime <= 0) {
            errors.firstOrNull()?.let { crashReporter.report("upload failed", it) }
            testListener?.onError(jobType, "upload failed: ${errors.firstOrNull()}")
        } else {
            val now = dateTimeRepository.currentTimeMillis()
            // The speed is bits over transfer time: 1,500,000 bytes with a transferTime of 3000
            // give 12,000,000 / 3000 = 4000.
            val speed = stats.transferBytes * 8 / stats.transferTime
            // Any recorded error marks the result unreliable with 1, even when bytes were sent.
            // speedBuffer repeats the plain speed, and the trimmed fields come from transferRate.
            testListener?.onResult(jobType, UploadResult(now, startTime, taskName, jobType, dataSource, now,
                uploadTimeResponse = stats.firstWriteDelay, uploadSpeed = speed,
                trimmedUploadSpeed = stats.transferRate(), uploadFileSize = stats.transferBytes,
                uploadLastTime = null, uploadFileSizes = null, uploadTimes = null, uploadCdnName = endpoint.name,
                uploadIp = stats.clientIp ?: "", uploadHost = endpoint.url, threadCount = threadCount,
                unreliability = if (errors.isEmpty()) 0 else 1, events = eventsJson,
                monitorType = stats.networkType.ordinal, speedBuffer = speed, trimmedSpeedBuffer = stats.transferRate(),
                testDuration = stats.transferTime))
        }
        finishRun(startTime, taskName)
    }
}
