/*
 * Runs one weighted, randomly chosen video playback test, either through the remote callback in
 * `AppRuntime` or through an in-process ExoPlayer source on a dedicated handler thread. `runTest`
 * picks the source, starts playback, and then blocks on a one-shot latch. `onComplete`,
 * `onInterrupted` or `reportEmpty` release that latch, each recording whether the run succeeded.
 * After the wait, a successful run with a stored `ProgressInfo` becomes a `ResultRecord` for
 * `testListener`; any other outcome is reported as empty. The processor listener is attached
 * before playback starts and cleared after the wait, so callbacks only reach this job during its
 * own run.
 */
package app.measure.video

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import task.scheduling.SharedJobDataRepository
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import app.common.video.HeadlessVideoPlayer
import app.common.video.ProgressInfo
import app.common.video.VideoResource
import app.common.video.VideoResourceFetcher
import app.common.video.VideoRoutine
import app.common.video.VideoSourceComparator
import app.common.video.VideoTestResultProcessor
import app.core.AppRuntime
import app.core.crash.CrashReporter
import app.measure.video.result.ResultRecord
import com.raltatia.sdk.data.video.ExoPlayerVideoPlayerSource
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class VideoTestJob(
    private val videoResourceFetcher: VideoResourceFetcher,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val videoTestResultProcessor: VideoTestResultProcessor,
    private val headlessVideoPlayer: HeadlessVideoPlayer,
    private val crashReporter: CrashReporter,
    jobIdFactory: SpeedTestHelper
): BackgroundJob(jobIdFactory), VideoTestResultProcessor.Listener {
    /**
     * Holds the latest progress from the listener callbacks and is read by `runTest` only after
     * the latch wait ends.
     */
    private var result: ProgressInfo? = null
    /**
     * Has a count of one, so the first of `onComplete`, `onInterrupted` or `reportEmpty` wakes
     * `runTest`, and any later count-down has no effect.
     */
    private val completionLatch: CountDownLatch = CountDownLatch(1)
    private var resultSource = "unknown"
    /**
     * Only `onComplete` sets this to true, so a run counts as a success only if the player
     * reported completion.
     */
    private val succeeded = AtomicBoolean(false)
    override val jobType = JobType.NEW_VIDEO.name

    /**
     * Video progress updates.
     */
    override fun onVideoResult(videoTestData: ProgressInfo) {
        val message = "[${taskName()}:$startTime] New video result data received - $videoTestData"
        // Stores the snapshot but leaves the latch alone, so `runTest` keeps waiting for a
        // terminal callback or the timeout.
        result = videoTestData
    }

    /**
     * The Video test has completed successfully.
     */
    override fun onComplete(videoTestData: ProgressInfo) {
        val message = "[${taskName()}:$startTime] Complete - $videoTestData"
        succeeded.set(true)
        result = videoTestData
        completionLatch.countDown()
    }

    /**
     * For some reason the test has been interrupted.
     */
    override fun onInterrupted(videoTestData: ProgressInfo) {
        val message = "[${taskName()}:$startTime] Test interrupted - $videoTestData"
        succeeded.set(false)
        result = videoTestData
        completionLatch.countDown()
    }

    /**
     * Marks the run failed and sends the error to `testListener` before the superclass handling,
     * then releases the latch so a blocked `runTest` can continue.
     */
    override fun reportEmpty(
        taskStartTime: Long,
        taskName: String
    ) {
        succeeded.set(false)
        testListener?.onError(jobType, resultSource)
        super.reportEmpty(taskStartTime, taskName)
        completionLatch.countDown()
    }

    override fun runTest(
        startTime: Long,
        taskName: String,
        dataEndpoint: String,
        reAttempt: Boolean
    ) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // Registered before playback starts so that no early progress or completion callback is
        // lost.
        videoTestResultProcessor.listener = this

        val videoConfig = config.videoSettings.videoConfig

        val videoSources = videoConfig
            .videoSources
            .sortedWith(VideoSourceComparator())

        // precalculate thresholds for video sources
        var threshold = 0
        // Turns the weights into running totals so that each source owns a slice of 1..100; for
        // example, weights 50, 30 and 20 become thresholds 50, 80 and 100, and a draw of 63
        // selects the second source.
        val weightedSources = videoSources.map {
            threshold += it.weight
            it.copy(weight = threshold)
        }

        val sortedTestsMessage = "sortedTests - $weightedSources"

        // Seeded with the start time, so the same start time always draws the same number in
        // 1..100.
        val randomNumber = Random(startTime).nextInt(100) + 1

        // Falls back to an unseeded random pick when the draw exceeds every threshold, which
        // happens when the weights sum to less than 100; an empty source list makes `random()`
        // throw `NoSuchElementException`.
        val videoConfigItem = weightedSources
            .firstOrNull { randomNumber <= it.weight }
            ?: weightedSources.random()

        val videoConfigItemMessage = "videoConfigItem: $videoConfigItem"
        // Keeps the text after the first hyphen, so "a-b" gives "b"; without a hyphen, `indexOf`
        // returns -1 and the whole id is kept.
        val urlToTest = videoConfigItem.resourceId.substring(videoConfigItem.resourceId.indexOf("-") + 1)
        // Upper-casing with a fixed locale keeps the code lookup independent of the device
        // language.
        val videoType = VideoRoutine.fromCode(urlToTest.uppercase(Locale.UK))

        // Only ordinal 0 goes through the resolver; ordinal 3 and every other ordinal use the
        // configured URL, and the others are also logged.
        val url = when (videoType.ordinal) {
            0 -> videoResourceFetcher.resourceResolver.resolveUrl(videoConfigItem)
            3 -> videoConfigItem.url
            else -> {
                videoResourceFetcher.logger.report("Try to get unknown video routine resource - $videoConfigItem")
                videoConfigItem.url
            }
        }

        val playerTestTimeout = videoConfig.timeoutMillis.toDouble()
        val videoResource = VideoResource(
            url = url,
            expectedDuration = videoConfig.timeoutMillis,
            videoRoutine = videoType
        )

        // In remote mode, results come back through the same processor that holds this job as its
        // listener.
        if (isRemoteAvailable()) {
            val remoteCallback = AppRuntime.remoteCallback
            remoteCallback?.setListener(videoTestResultProcessor)
            remoteCallback?.onBind(videoResource)
        } else {
            // ensure that we have a looper for this thread
            val looper = Looper.myLooper() ?: Looper.prepare().let { Looper.myLooper() }
            if (looper == null) {
                crashReporter.report("[$taskName:$startTime] Prepared looper is null")
                reportEmpty(startTime, taskName)
                return
            }

            // headless_video_player
            headlessVideoPlayer.apply {
                // create the looper thread if necessary, then wait until it's ready
                val localThread = playerThread ?: HandlerThread("headless-player-thread").also {
                    it.start()
                    playerThread = it
                }
                val handler = Handler(localThread.looper)
                val source = ExoPlayerVideoPlayerSource(
                    factory.context,
                    factory.dateTimeRepository,
                    factory.progressListener,
                    handler,
                    factory.ipHostDetector,
                    factory.executor
                )
                source.playbackJob = this
                source.videoResource = videoResource
                source.testState.reset()
                source.log("NEW VIDEO TEST START")
                source.testStartTime = SystemClock.elapsedRealtime()
                source.log("START_INITIALISATION")
                source.initialisePlayer(videoResource)
                source.log("END_INITIALISATION")
                // Stored so that `stopTest` can log on, stop and release the active source.
                session = source
                source.playbackJob = this
            }

            headlessVideoPlayer.session?.begin()
        }

        // Allows 1.5 times the configured timeout, for example 20000 ms becomes 30000 ms; the
        // return value of `await` is ignored and the stored flags decide the outcome.
        val waitTime = playerTestTimeout * 1.5
        completionLatch.await(waitTime.toLong(), TimeUnit.MILLISECONDS)

        // Detaches both listeners so that callbacks arriving after the wait no longer change this
        // job's state.
        videoTestResultProcessor.listener = null
        AppRuntime.remoteCallback?.setListener(null)

        val progress = result
        if (progress != null && succeeded.get()) {
            val record = ResultRecord.Builder(
                timestamp = startTime,
                timeOfEndOfTest = System.currentTimeMillis(),
                taskName = taskName(),
                jobType = JobType.NEW_VIDEO.name,
                testSequence = dataSource,
                offsetFromTestStart = progress.startOffset,
                bytesDownloaded = progress.bytesDownloaded,
                bytesUploaded = progress.bytesUploaded,
                idleLatencyMs = -1,
                idleJitterMs = -1,
                packetLossEstimate = -1,
                packetsSent = -1,
                ip = progress.ip,
                macAddress = "",
                platform = progress.platform.platformName,
                networkType = "",
                vpnIndicator = "",
                locationLatitude = -1,
                locationAccuracy = false,
                locationSource = "",
                isLocationEnabled = false,
                ipv6 = progress.ipv6,
                deviceType = progress.userAgent,
                rtt = progress.latency,
                videoResultCode = -1,
                videoClientIp = "-",
                videoConnectTime = -1,
                videoDateStart = -1,
                videoProgram = "",
                videoServerIp = -1,
                videoServerSentBytes = -1,
                videoServerTime = -1.0,
                videoTotalTime = -1.0,
                videoTransferTime = -1.0,
                videoTimeToFirstByte = -1,
                videoBytesDownloaded = -1,
                videoDnsTime = -1,
                videoUrlSuffix = "",
                videoDuration = -1,
                videoBuffering = -1
            ).build()
            // Stored under the job's start time alongside the record built from the same progress
            // snapshot.
            sharedJobDataRepository.recordIpv6(this.startTime, progress.ipv6)
            sharedJobDataRepository.recordUserAgent(this.startTime, progress.userAgent)

            testListener?.onResult(jobType, record)
        } else {
            succeeded.get()
            // A reportEmpty from outside has already reported the error and ended the run.
            if (running) reportEmpty(this.startTime, taskName())
        }
        // The run ends after its result or error, so that its task hears them first.
        super.finishRun(startTime, taskName)
    }

    /**
     * Marks the run failed first, so a completion arriving during shutdown cannot count as
     * success.
     */
    override fun stopTest(taskStartTime: Long, taskName: String) {
        super.stopTest(taskStartTime, taskName)
        succeeded.set(false)
        if (isRemoteAvailable()) {
            AppRuntime.remoteCallback?.unregister()
        } else {
            headlessVideoPlayer.apply {
                session?.let {
                    it.log("INTENTIONAL_INTERRUPT")
                    it.playbackJob?.stop()
                    it.release()
                }
            }
        }
    }


    /**
     * Remote mode needs both the configuration flag and a registered callback; otherwise the
     * in-process player is used.
     */
    fun isRemoteAvailable(): Boolean {
        return useRemoteDataSource && AppRuntime.remoteCallback != null
    }
}
