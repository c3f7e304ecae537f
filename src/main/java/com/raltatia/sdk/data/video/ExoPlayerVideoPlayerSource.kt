/*
 * Runs a video measurement session on ExoPlayer for the VideoPlayerSource base. initialisePlayer
 * builds a progressive media source whose data source counts loaded bytes, plus a muted player
 * that does not yet play; playVideo prepares and starts it; stopVideo halts it, reports the
 * outcome, releases it and clears both references. The player listener maps ExoPlayer states to
 * PlaybackState and forwards them to videoTestListener, and the video listener records the first
 * frame and starts periodic progress reporting. Calls must go initialisePlayer, playVideo,
 * stopVideo, with initialisePlayer run again before any later play.
 */
package com.raltatia.sdk.data.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import java.util.concurrent.Executor
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import app.core.measurement.NetworkTools as IpHostDetector
import task.scheduling.DateTimeRepository
import vendor.metrics.sdk.api.video.PlaybackState
import app.common.video.VideoResource
import vendor.metrics.sdk.api.video.VideoPlayerSource
import vendor.metrics.sdk.api.video.VideoUrlRunnable
import k.c.a.c.speedtest.ProgressListener

class ExoPlayerVideoPlayerSource(
  context: Context,
  dateTimeRepository: DateTimeRepository,
  eventRecorder: ProgressListener,
  timerHandler: Handler,
  ipHostDetector: IpHostDetector,
  executor: Executor
) : VideoPlayerSource<SimpleExoPlayer>(
    dateTimeRepository,
    eventRecorder,
    timerHandler,
    ipHostDetector,
    executor
) {
  private val appContext: Context = context
  /**
   * Its looper becomes the player's looper, so player callbacks arrive on that thread.
   */
  private val handler = timerHandler

  private var player: SimpleExoPlayer? = null
  private var mediaSource: MediaSource? = null

  /** Counts the bytes the player loads, for the session's results. */
  private val bytesCounter = object : TransferListener {
    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
    // Adds every chunk to the shared counter; for example chunks of 8192 and 4096 bytes add 12288.
    // The other transfer callbacks are ignored.
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytes: Int) {
      testState.bytesDownloaded.addAndGet(bytes.toLong())
    }
  }

  private val playerListener = object : Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      setPlaybackState(getPlaybackState(playbackState))
    }

    // Player.STATE_READY maps to READY, and any unexpected int maps to UNKNOWN, which
    // setPlaybackState then ignores.
    fun getPlaybackState(playbackState: Int) = when (playbackState) {
      Player.STATE_IDLE -> PlaybackState.IDLE
      Player.STATE_BUFFERING -> PlaybackState.BUFFERING
      Player.STATE_READY -> PlaybackState.READY
      Player.STATE_ENDED -> PlaybackState.ENDED
      else -> PlaybackState.UNKNOWN
    }

    private fun setPlaybackState(playbackState: PlaybackState) {
      when (playbackState) {
        // An ended video goes through the base's onVideoEnded rather than straight to the
        // listener.
        PlaybackState.ENDED -> onVideoEnded()
        PlaybackState.READY -> videoTestListener?.onVideoReady()
        PlaybackState.BUFFERING -> videoTestListener?.onVideoBuffering()
        PlaybackState.IDLE -> videoTestListener?.onPlayerIdle()
        PlaybackState.UNKNOWN -> {
        }
      }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
      videoTestListener?.onVideoError(error)
    }

    override fun onPositionDiscontinuity(reason: Int) {
      // not required
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
      // not required
    }

    @Deprecated("")
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
      // not required
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
      // not required
    }

    override fun onLoadingChanged(isLoading: Boolean) {
      // not required
    }

    override fun onSeekProcessed() {
      // not required
    }
  }

  private val videoListener = object : VideoListener {

    // Both start events are published before firstFrameTime is set, and the first progress report
    // is posted 1000 ms after the first frame.
    override fun onRenderedFirstFrame() {
      addEvent("VIDEO_STARTED")
      addEvent("FIRST_FRAME")
      publishEvents()
      firstFrameTime = SystemClock.elapsedRealtime()
      progressHandler.postDelayed(progressRunnable, 1000L)
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
      // not required
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
      // not required
    }
  }

  override fun stopVideo(intentional: Boolean) {
    // stop(false) halts playback without resetting the player's position or media.
    player?.stop(false)
    // An intentional stop is reported as an interrupt and published; any other stop is handled as
    // the video ending.
    if (intentional) {
      addEvent("INTENTIONAL_INTERRUPT")
      videoTestListener?.onVideoInterrupted()
      publishEvents()
    } else {
      onVideoEnded()
    }

    player?.release()

    // Detach the event listener from the underlying player
    player?.let { exoPlayer ->
      exoPlayer.removeListener(playerListener)
    }
    player?.removeVideoListener(videoListener)

    // Both references are cleared, so playVideo throws until initialisePlayer runs again.
    player = null
    mediaSource = null
  }

  override fun playVideo() {
    // initialisePlayer must run first; it sets both mediaSource and player.
    val source = mediaSource ?: throw IllegalStateException("Video player media source must be initialised before playing")
    val player = player ?: throw IllegalStateException("Video player must be initialised before playing")
    // Resets both position and state, so each play starts from the beginning of the source.
    player.prepare(source, true, true)

    val url = videoResource?.url

    // A missing URL is reported as an error, but playback still starts below.
    if (url == null) {
      videoTestListener?.onVideoError(IllegalStateException("Video resource is null"))
    } else {
      // URL handling runs on the executor, off the player's thread.
      executor.execute(VideoUrlRunnable(this, url))
    }

    // Taken before playback is requested, so the gap to firstFrameTime covers startup.
    playerReadyTime = SystemClock.elapsedRealtime()
    addEvent("PLAYER_READY")

    player.setPlayWhenReady(true)

    videoTestListener?.onVideoStarted()
  }

  override fun initialisePlayer(videoResource: VideoResource) {
    // Kept for the base class, which reads it back during the session.
    resourceConfig = videoResource

    val videoUri = Uri.parse(videoResource.url)

    userAgent = Util.getUserAgent(appContext, "sample-sdk")
    val extractorsFactory = DefaultExtractorsFactory()
    // bytesCounter is attached here, so every load made through this factory is counted.
    val dataSourceFactory = DefaultDataSourceFactory(appContext, userAgent, bytesCounter)
    val loadErrorPolicy = DefaultLoadErrorHandlingPolicy()
    // Uses the default load-error policy and the default loading-check interval.
    val source = ProgressiveMediaSource.Factory(
        dataSourceFactory,
        extractorsFactory
    ).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(videoUri)
    mediaSource = source

    val mainLooper = handler.looper
    val loadControlBuilder = DefaultLoadControl.Builder()
    // trimOnReset is true, so allocated memory is released when the load control resets.
    val allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)
    loadControlBuilder.setAllocator(allocator)

    val playerBuilder = SimpleExoPlayer.Builder(appContext)
    val loadControl = loadControlBuilder.createDefaultLoadControl()
    playerBuilder.setLoadControl(loadControl)
    if (mainLooper != null) {
      playerBuilder.setLooper(mainLooper)
    }
    val exo = playerBuilder.build()
    // Set up here, on the job's thread, before it plays on the handler's: ExoPlayer 2.14 would otherwise throw.
    exo.setThrowsWhenUsingWrongThread(false)

    // Muted and not playing, so nothing is heard or started until playVideo sets playWhenReady.
    exo.setPlayWhenReady(false)
    exo.setVolume(0f)
    exo.addListener(playerListener)

    exo.addVideoListener(videoListener)
    // Stored last, after the listeners are attached, so playVideo only finds a fully set-up
    // player.
    player = exo
  }
}
