/*
 * Runs one video playback measurement as a background job. runTest picks a weighted config item,
 * builds the test, player and URL resolver through the factory, and starts playback. It then
 * blocks on a one-shot latch until the listener delivers a measurement or an error, or until
 * stopTest releases it. While the job runs, the listener streams partial position results.
 * reportResult turns the stored measurement into a VideoResult and saves host and ip, or, when no
 * measurement arrived, reports the last error message plus an empty result.
 */
package app.measure.video

import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import task.scheduling.DateTimeRepository
import task.scheduling.SharedJobDataRepository
import app.sdk.core.engine.config.VideoTestConfig
import app.netspeed.stats.ExoPlayerTest
import app.sdk.core.engine.measurement.video.StatsRecord
import app.netspeed.stats.StatsStore
import app.sdk.core.engine.measurement.video.VideoEventListener
import app.sdk.core.engine.measurement.video.VideoMeasurementInfo
import app.sdk.core.engine.measurement.video.VideoMeasurementResult
import app.sdk.core.engine.measurement.video.VideoMeasurementResultMapper
import app.netspeed.stats.VideoResource
import app.sdk.core.measure.testing.VideoTestFactory
import app.sdk.core.measure.testing.setup.VideoTestSetup
import app.sdk.core.measure.video.result.VideoJobResult.PartialVideoResult
import app.sdk.core.measure.video.result.VideoJobResult.VideoResult
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch

class VideoMeasurementJob(private val testFactory: VideoTestFactory,
                          private val videoMeasurementResultMapper: VideoMeasurementResultMapper,
                          private val dateTimeRepository: DateTimeRepository,
                          private val sharedJobDataRepository: SharedJobDataRepository,
                          jobIdFactory: SpeedTestHelper): BackgroundJob(jobIdFactory), StatsStore.Callback {
    override val jobType: String = JobType.VIDEO.name

    /**
     * Set by runTest before playback starts and read by onPosition, stopTest and reportResult.
     * While it is null those callers fall back: duration 0, no release, no listener detach.
     */
    private var currentTest: VideoTestSetup? = null
    /**
     * Replaced by the text of each onError call. It is only reported when no measurement result
     * exists.
     */
    private var errorMessage: String = "unknown"
    /**
     * Stays null until onMeasured. Its nullness decides whether reportResult sends a full result
     * or an error with an empty report.
     */
    private var measurementResult: VideoMeasurementResult? = null

    /**
     * Count of one, so the first of onError, onMeasured or stopTest releases runTest's await.
     * Later countDown calls change nothing.
     */
    private val completionLatch = CountDownLatch(1)
    private val listener = object : VideoEventListener {
        override fun onLoadStart(url: String?) {
            javaClass
        }

        override fun onStart() {
        }

        override fun onBuffering() {
            javaClass
        }

        override fun onSeek() {
            javaClass
        }

        override fun onStalled() {
            javaClass
        }

        override fun onEnded() {
        }

        // Releases the latch without clearing measurementResult, so a measurement that arrived
        // earlier is still the one reported.
        override fun onError(error: String) {
            javaClass
            errorMessage = error
            completionLatch.countDown()
        }

        override fun onClose() {
        }

        // Partial results are sent only while the job is running. The duration is the configured
        // maximum, not the media length, and falls back to 0 with no current test.
        override fun onPosition(position: Long) {
            if (!running) {
                return
            }
            testListener?.onPartialResult(jobType,
                    PartialVideoResult(startTimestamp = elapsed(),
                            absoluteTimestamp = startTime,
                            taskName = taskName(),
                            jobType = JobType.VIDEO.name,
                            dataSource = dataSource,
                            recordTimestamp = dateTimeRepository.currentTimeMillis(),
                            position = position,
                            duration = currentTest?.maxDuration ?: 0L))
        }

        // The result is stored before countDown, and the latch makes this write visible to runTest
        // once await returns.
        override fun onMeasured(videoMeasurementInfo: VideoMeasurementInfo) {
            measurementResult = videoMeasurementResultMapper.map(videoMeasurementInfo)
            "result: $measurementResult"
            completionLatch.countDown()
        }

        override fun onCustomEvent(record: StatsRecord?) {
            "onCustomEvent: $record"
        }
    }

    override fun attachPlayer(player: SimpleExoPlayer) {
        (currentTest?.player as? ExoPlayerTest)
    }

    /**
     * Order matters: choose an item, build the config, pick the source, configure the test, wire
     * the callbacks and listener, start playback, wait, report and finish.
     */
    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)

        val videoConfig = config.jobSettings.videoConfig
        val test = testFactory.create(videoConfig, config.jobSettings.backgroundConfig)

        // Weighted pick: roll 1..100 and walk the cumulative weights of the items
        val videoConfigItems = videoConfig.videoConfigItems
        // Example with weights 30, 50 and 20 and a roll of 45. Item 0 covers 1..30 and misses,
        // leaving weightSum at 30. Item 1 covers 31..80 and hits, so itemIndex becomes 1.
        val roll = Random().nextInt(100) + 1
        var itemIndex = -1
        var weightSum = 0
        for (index in videoConfigItems.indices) {
            val weight = videoConfigItems[index].weight
            if (roll > weightSum && roll <= weight + weightSum) {
                itemIndex = index
                break
            }
            weightSum += weight
        }
        val item = videoConfigItems[itemIndex]

        // Duration, timeouts and quality come from the shared video config. Weight, id, resource
        // and iteration come from the chosen item.
        val videoTestConfig = VideoTestConfig(maxDuration = videoConfig.maxDuration,
                weight = item.weight,
                id = item.id,
                resource = item.resource,
                iteration = item.iteration,
                minInitTimeout = videoConfig.globalTimeout,
                maxInitTimeout = videoConfig.initialisationTimeout,
                minStallTimeout = videoConfig.bufferingTimeout,
                maxStallTimeout = videoConfig.seekingTimeout,
                defaultQuality = videoConfig.youtubeParserVersion)

        // The platform is the second "-" separated part of the item id
        val idParts = item.id.split("-")
        // Example: an id of "abc-youtube-1" splits into three parts, and "youtube" upper-cases to
        // YOUTUBE. An id without a "-", or with any other second part, yields UNKNOWN.
        val sourceName = if (idParts.size >= 2) {
            when (idParts[1].uppercase(Locale.US)) {
                "NETFLIX" -> "NETFLIX"
                "YOUTUBE" -> "YOUTUBE"
                "FACEBOOK" -> "FACEBOOK"
                "RALTATIA" -> "RALTATIA"
                else -> "UNKNOWN"
            }
        } else {
            "UNKNOWN"
        }
        // Only YOUTUBE, which uses the configured format, and FACEBOOK, which uses a fixed
        // pattern, get a URL pattern. A null pattern later makes the resource play unresolved.
        val sourcePattern = when (sourceName) {
            "YOUTUBE" -> videoConfig.youtubeUrlFormat
            "FACEBOOK" -> "https://www.facebook.com/facebook/videos/%s"
            else -> null
        }

        // A resolver is requested for every source name, UNKNOWN included, together with the id
        // and the YouTube-specific settings.
        val resolver = testFactory.sourceFactory.create(sourceName, videoTestConfig.id, videoConfig.youtubeParserVersion, videoConfig.youtubeDecoderConfig, videoConfig.youtubeRequestConfig, videoConfig.youtubeClientConfig, videoConfig.youtubeExtractorConfig)
        "videoConfigItem: $item"
        "videoTestConfig: $videoTestConfig"
        // Buffer limits and the source name go into the test before the setup wraps it and
        // playback begins.
        test.configure(videoTestConfig,
                videoConfig.minBufferMs,
                videoConfig.maxBufferMs,
                videoConfig.bufferForPlaybackMs,
                videoConfig.bufferForPlaybackAfterRebufferMs,
                sourceName,
                "EXO-PLAYER-API")
        val setup = VideoTestSetup(test, sourceName, videoTestConfig.resource, sourcePattern, resolver, videoConfig.maxDuration)
        // Stored before the player starts, so listener callbacks and a concurrent stopTest can
        // reach the setup.
        currentTest = setup
        (setup.player as? ExoPlayerTest)?.playerCallback = this

        // Without a resolver and URL format the resource is played as it is
        val setupResolver = setup.resolver
        val urlFormat = setup.urlFormat
        val videoResource = if (setupResolver != null && urlFormat != null) {
            setupResolver.resolve(setup.resource, urlFormat)
        } else {
            VideoResource(setup.resource)
        }
        // The listener is attached before start, so callbacks raised during playback reach this
        // job.
        setup.player.listener = listener
        setup.player.start(videoResource)
        // Blocks the calling thread until the first measurement, error or stop.
        completionLatch.await()
        // A stop has already reported and ended the run.
        if (running) reportResult()
        // Runs in both paths, after any report this method makes.
        super.finishRun(startTime, taskName)
    }

    /**
     * Releases the player and reports whatever has been measured so far, then lets the base class
     * end the run.
     */
    override fun stopTest(startTime: Long, taskName: String) {
        currentTest?.player?.release()
        reportResult()
        super.stopTest(startTime, taskName)
        // Released last, which lets a blocked runTest continue only after stopTest has already
        // reported and ended the run; runTest then reports nothing more.
        completionLatch.countDown()
    }

    /**
     * Detaching the listener first stops later player callbacks from changing the stored state or
     * sending more partial results.
     */
    private fun reportResult() {
        currentTest?.run { player.listener = null }
        if (measurementResult == null) {
            testListener?.onError(jobType, errorMessage)
            reportEmpty(startTime, taskName())
            return
        }
        // Both firstFrameSeconds and loadSeconds are multiplied by 1000, so 1.25 becomes 1250.0,
        // while playbackSeconds passes through unchanged.
        with(measurementResult!!) {
            val videoResult = VideoResult(
                    startTimestamp = elapsed(),
                    absoluteTimestamp = startTime,
                    taskName = taskName(),
                    jobType = JobType.VIDEO.name,
                    dataSource = dataSource,
                    recordTimestamp = dateTimeRepository.currentTimeMillis(),
                    requestStart = requestStart,
                    requestEnd = requestEnd,
                    stallTime = stallTime,
                    stallCount = stallCount,
                    seekTime = seekTime,
                    seekCount = seekCount,
                    events = events,
                    trafficEvents = trafficEvents,
                    platform = platform,
                    networkInterface = `interface`,
                    resource = resource,
                    totalLoadTime = loadTime,
                    completed = completed,
                    requestedQuality = requestedQuality,
                    isLive = isLive,
                    host = host,
                    ip = ip,
                    bytesIn = bytesIn,
                    bytesOut = bytesOut,
                    mime = mime,
                    frameCount = frameCount,
                    dropped = droppedFrames,
                    codec = codec,
                    width = width,
                    height = height,
                    firstFrameSeconds = firstFrameSeconds * 1000.0,
                    playbackSeconds = playbackSeconds,
                    loadSeconds = loadSeconds * 1000.0,
                    errorCount = errorCount,
                    retryCount = retryCount,
                    timeoutCount = timeoutCount,
                    bufferingEvents = bufferingUpdatesEvents,
                    bitrateChanges = bitrateChanges,
                    bitrate = bitrate)
            // Host and ip are stored under this run's startTime before the result is handed to the
            // listener.
            sharedJobDataRepository.saveHost(startTime, host)
            sharedJobDataRepository.saveIp(startTime, ip)
            testListener?.onResult(jobType, videoResult)
        }
    }
}
