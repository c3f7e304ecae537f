/*
 * Runs a video playback test on ExoPlayer. The constructor picks the looper the player will use.
 * Under playerLock, initialisePlayer builds the player from bufferDurations, records the buffer
 * settings, mutes it, attaches listeners, starts a PositionPoller thread and prepares the media
 * source. startPlayback then begins play. Both stop variants and the failure path in startPlayback
 * end in release, which clears keepPolling so the poller loop exits, then frees and nulls the
 * player.
 */
package app.netspeed.stats;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.raltatia.sdk.common.measurements.videotest.ExoPlayerEventListener;
import com.raltatia.sdk.common.measurements.videotest.ExoPlayerVideoListener;

import app.core.sdk.common.utils.Monitor;
import app.core.sdk.common.utils.TestSettings;

import java.io.Serializable;

public class ExoPlayerTest extends PlayerTest implements Serializable {

  /**
   * Last value accepted by setVolume, always within 0 to 1; release puts it back to 0.
   */
  public float volume = 0;
  /**
   * The internal ExoPlayer that's used for this test.
   */
  public SimpleExoPlayer exoPlayer;
  /**
   * Read by the PositionPoller loop; it is set true before each poller thread starts and false in
   * release, so the thread exits after its current one-second sleep.
   */
  public boolean keepPolling = true;
  /**
   * Held for all of initialisePlayer, so concurrent calls build and wire players one at a time.
   */
  public transient final Object playerLock = new Object();
  public Looper looper;

  public ExoPlayerTest(Context context, Monitor monitor, TestSettings settings, Looper looper) {
    super(context, monitor, settings);
    // Without a supplied looper, the looper of the handler thread is used, and that thread is
    // started first if it does not exist yet.
    if (looper == null) {
      if (handlerThread == null) {
        startHandlerThread();
      }
      this.looper = handlerThread.getLooper();
    } else {
      this.looper = looper;
    }
  }

  /**
   * The callback must be a PlaybackStateHolder, or the cast throws ClassCastException; the owner's
   * bufferedTime becomes -1 when the player throws IllegalStateException.
   */
  @Override
  public void updateBufferedTime(BufferedTimeCallback callback) {
    long bufferedTime = -1;
    try {
      bufferedTime = exoPlayer.getBufferedPosition();
    } catch (IllegalStateException ignored) {
    }

    ((PlaybackStateHolder) callback).owner.bufferedTime = bufferedTime;
  }

  @Override
  public void updatePosition(PositionCallback callback) {
    // Stays -1 when there is no player or reading the position throws; the value is always passed
    // on to the callback, which must be a PositionUpdater.Receiver.
    long position = -1;
    try {
      position =
          exoPlayer != null ? exoPlayer.getCurrentPosition() : -1;
    }
    catch (IndexOutOfBoundsException exception) {
      errorReporter.report(exception, getElapsedTime());
    }
    ((PlayerTest.PositionUpdater.Receiver) callback).positionAcquired(position);
  }

  @Override
  public void initialisePlayer(VideoResource videoResource) {
    synchronized (playerLock) {
      // A finished test never gets a new player.
      if (isFinished()) return;

      String message = "initialisePlayer() called with: "
          + "videoResource = [" + videoResource + "]";

      exoPlayer = new PlayerFactory()
          .create(context, bufferDurations, looper).player;

      // The four bufferDurations entries are recorded in this order: minimum buffer, maximum
      // buffer, buffer before playback, buffer after rebuffer.
      addParameter("MIN_BUFFER_MS",
          bufferDurations[0]);
      addParameter("MAX_BUFFER_MS",
          bufferDurations[1]);

      addParameter("BUFFER_FOR_PLAYBACK_MS",
          bufferDurations[2]);
      addParameter("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS",
          bufferDurations[3]);

      // Must follow player creation, since setVolume calls into exoPlayer.
      setVolume(0f);

      DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

      String userAgent = Util.getUserAgent(context, "exoPlayer");

      DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();

      DefaultDataSourceFactory dataSourceFactory =
          new DefaultDataSourceFactory(context, userAgent, defaultBandwidthMeter);

      ProgressiveMediaSource.Factory mediaSourceFactory =
          new ProgressiveMediaSource.Factory(
              dataSourceFactory);
      mediaSourceFactory.setExtractorsFactory(defaultExtractorsFactory);
      // Listeners are registered before prepareMediaSource, so events caused by preparation reach
      // them.
      attachListeners();

      // Reset to true because an earlier release may have cleared it, which would end the new
      // poller loop at once.
      keepPolling = true;

      new Thread(new PositionPoller(this, exoPlayer)).start();

      prepareMediaSource(mediaSourceFactory, videoResource);
    }
  }

  @Override
  public void stop() {
    resetPlayer();
    finishTest();
    release();
  }

  @Override
  public void stop(int endTestReason) {
    resetPlayer();

    // endReason is stored before finishTest, so the reason is already in place when the test
    // finishes.
    endReason = endTestReason;
    finishTest();
    release();
  }

  @Override
  public void release() {
    keepPolling = false;
    if (exoPlayer != null) {
      exoPlayer.release();
    }

    releaseResources();
    // After this, updatePosition sees a null player and reports -1.
    exoPlayer = null;

    volume = 0;
  }

  public final void resetPlayer() {
    if (exoPlayer != null) {
      exoPlayer.clearVideoSurface();
    }
  }

  public void startPlayback() {
    if (isFinished()) return;

    // Only the first start records a time, so a later call keeps the original playbackStartTime.
    if (playbackStartTime <= 0) {
      playbackStartTime = SystemClock.uptimeMillis();
    }

    try {
      exoPlayer.setPlayWhenReady(true);
      if (listener != null) listener.onStart();
      addEvent("VIDEO_STARTED", null);
      onPlaybackStarted();
    } catch (IllegalStateException exception) {
      errorReporter.report(exception, getElapsedTime());
      resetPlayer();
      failTest();
      release();
    }
  }

  public void setVolume(float volume) {
    // Out-of-range values are ignored: 1.5 or -0.2 leave both the field and the player's volume
    // unchanged.
    if (volume < 0 || volume > 1) {
      return;
    }
    this.volume = volume;
    exoPlayer.setVolume(volume);
  }

  /**
   * Prepares the media source for playback.
   * @param mediaSourceFactory the factory used for building the media source
   * @param videoResource the video resource object used for preparing the media source
   */
  public final void prepareMediaSource(ProgressiveMediaSource.Factory mediaSourceFactory,
      VideoResource videoResource) {
    if (isFinished()) return;

    // The player callback receives the player before preparation begins.
    if (playerCallback != null) {
      playerCallback.attachPlayer(exoPlayer);
    }

    MediaSource mediaSource =
        mediaSourceFactory.createMediaSource(Uri.parse(videoResource.url));

    // A paired resource yields two progressive sources from url and secondUrl, merged so both play
    // together; both prepare calls reset position and state.
    if (videoResource instanceof PairedVideoResource) {
      MediaSource complementaryMediaSource =
          mediaSourceFactory.createMediaSource(Uri.parse(((PairedVideoResource) videoResource).secondUrl));

      MergingMediaSource mergedSource =
          new MergingMediaSource(mediaSource, complementaryMediaSource);

      exoPlayer.prepare(mergedSource, true, true);
    } else {
      exoPlayer.prepare(mediaSource, true, true);
    }
  }

  /**
   * Attaches the event listeners to their specific player instances.
   */
  public final void attachListeners() {
    if (isFinished()) return;

    // Registers one event listener and one video listener on the current player, each given this
    // test.
    SimpleExoPlayer player =
        exoPlayer;

    ExoPlayerEventListener listener =
        new ExoPlayerEventListener(this);

    player.addListener(listener);

    player = exoPlayer;

    ExoPlayerVideoListener videoListener =
        new ExoPlayerVideoListener(this);
    player.addVideoListener(videoListener);
  }
}
