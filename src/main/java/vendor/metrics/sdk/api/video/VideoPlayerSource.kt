package vendor.metrics.sdk.api.video

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import app.common.video.HeadlessVideoPlayer
import app.common.video.ProgressInfo
import app.common.video.VideoResource
import app.core.measurement.NetworkTools as IpHostDetector
import k.c.a.c.speedtest.ProgressListener
import task.scheduling.DateTimeRepository
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong

/**
 * A player [P] that plays one video resource on [timerHandler]'s thread and reports to [eventRecorder] how it
 * loads and plays: progress while it plays, then finished when it ends or cancelled when it fails or is stopped.
 */
abstract class VideoPlayerSource<P>(
    val dateTimeRepository: DateTimeRepository,
    val eventRecorder: ProgressListener,
    val timerHandler: Handler,
    val ipHostDetector: IpHostDetector,
    val executor: Executor
) {
    /** The player's events. */
    interface VideoTestListener {
        fun onVideoReady()
        fun onVideoBuffering()
        fun onPlayerIdle()
        fun onVideoError(error: Throwable)
        fun onVideoInterrupted()
        fun onVideoStarted()
    }

    /** What one session has measured: the host's addresses, the bytes loaded and the events with their times. */
    class TestState {
        /**
         * Volatile so a value written on another thread is seen where the reports are built.
         */
        @Volatile var ip = ""
        @Volatile var ipv6 = ""
        val bytesDownloaded = AtomicLong()
        /**
         * A plain list: addEvent and reset both lock on it.
         */
        val events = mutableListOf<Pair<String, Long>>()
        @Volatile var ended = false

        fun reset() {
            ip = ""; ipv6 = ""; bytesDownloaded.set(0); synchronized(events) { events.clear() }; ended = false
        }
    }

    val testState = TestState()
    var playbackJob: HeadlessVideoPlayer? = null
    var videoResource: VideoResource? = null
    var resourceConfig: VideoResource? = null
    var userAgent = ""
    var testStartTime = 0L
    var playerReadyTime = 0L
    var firstFrameTime = 0L
    val progressHandler: Handler get() = timerHandler

    /** Each second after the first frame: the progress so far; past the resource's expected duration, the end. */
    val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            // A tick already posted or running when the session ended sends nothing more.
            if (testState.ended) return
            publishEvents()
            // With no resourceConfig the limit is Long.MAX_VALUE, so the ticks never end the
            // session.
            if (SystemClock.elapsedRealtime() - firstFrameTime >= (resourceConfig?.expectedDuration ?: Long.MAX_VALUE)) {
                onVideoEnded()
            } else {
                progressHandler.postDelayed(this, 1000L)
            }
        }
    }

    var videoTestListener: VideoTestListener? = object : VideoTestListener {
        override fun onVideoReady() = addEvent("READY")
        override fun onVideoBuffering() = addEvent("BUFFERING")
        override fun onPlayerIdle() = addEvent("IDLE")
        override fun onVideoStarted() = publishEvents()
        override fun onVideoInterrupted() = cancel()

        // Reports cancelled, unless the session had already ended, then stops the player on its
        // own thread.
        override fun onVideoError(error: Throwable) {
            log("ERROR $error")
            addEvent("ERROR")
            cancel()
            timerHandler.post { stopVideo(false) }
        }
    }

    abstract fun initialisePlayer(videoResource: VideoResource)

    abstract fun playVideo()

    /** Stops and releases the player; [intentional] for a stop from outside, else as the end of the video. */
    abstract fun stopVideo(intentional: Boolean)

    /** Starts playing, on the player's thread. */
    fun begin() {
        timerHandler.post { playVideo() }
    }

    /** Ends the session's progress reports. */
    fun release() {
        // Removes pending ticks without marking the session ended.
        progressHandler.removeCallbacks(progressRunnable)
        playbackJob = null
    }

    fun log(message: String) {
        Log.d("VideoPlayerSource", message)
    }

    fun addEvent(name: String) {
        synchronized(testState.events) { testState.events.add(name to dateTimeRepository.currentTimeMillis()) }
    }

    /** Reports the progress so far, while the session runs. */
    fun publishEvents() {
        if (!testState.ended) eventRecorder.onStarted(progress())
    }

    /** The video has played: reports it finished, once, and releases the player. */
    fun onVideoEnded() {
        // Only the first of onVideoEnded and cancel gets past end(), so finished and cancelled
        // never both fire.
        if (!end()) return
        addEvent("VIDEO_ENDED")
        eventRecorder.onFinished(progress())
        // stopVideo runs on timerHandler's thread, as playVideo does.
        timerHandler.post { stopVideo(false) }
    }

    private fun cancel() {
        if (end()) eventRecorder.onCancelled()
    }

    /** Ends the session and its progress reports; false when it had already ended. */
    private fun end(): Boolean {
        // Ended stays true until reset, so a session reports its end once.
        if (testState.ended) return false
        testState.ended = true
        // Drops queued ticks, so no progress follows finished or cancelled.
        progressHandler.removeCallbacks(progressRunnable)
        return true
    }

    /** Times in ms: from the test's start to the player's readiness, and from then to the first frame (-1 before it). */
    private fun progress() = ProgressInfo(
        startOffset = playerReadyTime - testStartTime,
        bytesDownloaded = testState.bytesDownloaded.get(),
        bytesUploaded = 0,
        ip = testState.ip,
        ipv6 = testState.ipv6,
        userAgent = userAgent,
        latency = if (firstFrameTime > 0) firstFrameTime - playerReadyTime else -1,
        platform = videoResource!!.videoRoutine
    )
}
