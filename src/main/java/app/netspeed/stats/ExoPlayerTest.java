package app.netspeed.stats;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.raltatia.sdk.common.measurements.videotest.ExoPlayerEventListener;
import com.raltatia.sdk.common.measurements.videotest.ExoPlayerVideoListener;

import app.core.sdk.common.utils.Monitor;
import app.core.sdk.common.utils.TestSettings;

import java.io.Serializable;

public class ExoPlayerTest extends PlayerTest implements Serializable {

  public float volume = 0;
  /**
   * The internal ExoPlayer that's used for this test.
   */
  public SimpleExoPlayer exoPlayer;
  public boolean keepPolling = true;
  public transient final Object playerLock = new Object();
  public Looper looper;

  public ExoPlayerTest(Context context, Monitor monitor, TestSettings settings, Looper looper) {
    super(context, monitor, settings);
    // Without a caller-supplied looper, the player runs on the test's own handler thread, which is
    // started on demand.
    if (looper == null) {
      if (handlerThread == null) {
        startHandlerThread();
      }
      this.looper = handlerThread.getLooper();
    } else {
      this.looper = looper;
    }
  }

  @Override
  public void updateBufferedTime(BufferedTimeCallback callback) {
    long bufferedTime = -1;
    try {
      // Buffered time stays -1 if the player throws IllegalStateException.
      bufferedTime = exoPlayer.j();
    } catch (IllegalStateException ignored) {
    }

    ((PlaybackStateHolder) callback).owner.bufferedTime = bufferedTime;
  }

  @Override
  public void updatePosition(PositionCallback callback) {
    long position = -1;
    try {
      // The position is -1 when there is no player, and also when IndexOutOfBoundsException is
      // thrown after being reported.
      position =
          exoPlayer != null ? exoPlayer.m() : -1;
    }
    catch (IndexOutOfBoundsException exception) {
      errorReporter.report(exception, getElapsedTime());
    }
    ((PlayerTest.PositionUpdater.Receiver) callback).positionAcquired(position);
  }

  @Override
  public void initialisePlayer(VideoResource videoResource) {
    // Holding the lock and checking isFinished keeps a finished test from building a new player.
    synchronized (playerLock) {
      if (isFinished()) return;

      String message = "initialisePlayer() called with: "
          + "videoResource = [" + videoResource + "]";

      exoPlayer = new PlayerFactory()
          .create(context, bufferDurations, looper).player;

      // Buffer durations are indexed as min, max, playback and after-rebuffer.
      addParameter("MIN_BUFFER_MS",
          bufferDurations[0]);
      addParameter("MAX_BUFFER_MS",
          bufferDurations[1]);

      addParameter("BUFFER_FOR_PLAYBACK_MS",
          bufferDurations[2]);
      addParameter("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS",
          bufferDurations[3]);

      // The test always starts muted.
      setVolume(0f);

      k.b.a.b.v0.f defaultExtractorsFactory = new k.b.a.b.v0.f();

      String userAgent = k.b.a.b.c1.a0.p(context, "exoPlayer");

      k.b.a.b.b1.o_2 defaultBandwidthMeter = new k.b.a.b.b1.o_2();

      k.b.a.b.b1.q_2 dataSourceFactory =
          new k.b.a.b.b1.q_2(context, userAgent, defaultBandwidthMeter);

      k.b.a.b.y0.r_2.b mediaSourceFactory =
          new k.b.a.b.y0.r_2.b(
              dataSourceFactory);
      k.b.a.b.c1.e.m(!mediaSourceFactory.d);
      mediaSourceFactory.b = defaultExtractorsFactory;
      attachListeners();

      // The flag must be set before the poller thread starts, or the loop would exit at once.
      keepPolling = true;

      SimpleExoPlayer polledPlayer = exoPlayer;
      new Thread(new PositionPoller(this, polledPlayer)).start();

      // Listeners and the poller must be in place before preparation so that early events are
      // seen.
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

    // The end reason is set before finishTest, so it can be read during finishing.
    endReason = endTestReason;
    finishTest();
    release();
  }

  @Override
  public void release() {
    // Clearing the flag stops the poller thread; the player field is nulled only after its
    // resources are released.
    keepPolling = false;
    if (exoPlayer != null) {
      exoPlayer.r();
    }

    releaseResources();
    exoPlayer = null;

    volume = 0;
  }

  public final void resetPlayer() {
    if (exoPlayer != null) {
      exoPlayer.z();
      exoPlayer.s();
      exoPlayer.v(null, false);
      exoPlayer.p(0, 0);
    }
  }

  public void startPlayback() {
    if (isFinished()) return;

    if (playbackStartTime <= 0) {
      playbackStartTime = SystemClock.uptimeMillis();
    }

    try {
      // Record the first start time only once, so a restart doesn't reset it.
      exoPlayer.u(true);
      if (listener != null) listener.onVideoStarted();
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
    // Volumes outside 0 to 1 are ignored and the stored value is unchanged.
    if (volume < 0 || volume > 1) {
      return;
    }
    this.volume = volume;
    exoPlayer.w(volume);
  }

  /**
   * Prepares the media source for playback.
   * @param mediaSourceFactory the factory used for building the media source
   * @param videoResource the video resource object used for preparing the media source
   */
  public final void prepareMediaSource(k.b.a.b.y0.r_2.b mediaSourceFactory,
      VideoResource videoResource) {
    if (isFinished()) return;

    if (playerObserver != null) {
      playerObserver.onPlayerCreated(exoPlayer);
    }

    k.b.a.b.y0.r_2 mediaSource =
        mediaSourceFactory.a(Uri.parse(videoResource.url));

    // A paired resource merges both URLs into one source so they play together.
    if (videoResource instanceof PairedVideoResource) {
      k.b.a.b.y0.r_2 complementaryMediaSource =
          mediaSourceFactory.a(Uri.parse(((PairedVideoResource) videoResource).secondUrl));

      k.b.a.b.y0.x mergedSource =
          new k.b.a.b.y0.x(mediaSource, complementaryMediaSource);

      exoPlayer.q(mergedSource, true, true);
    } else {
      exoPlayer.q(mediaSource, true, true);
    }
  }

  /**
   * Attaches the event listeners to their specific player instances.
   */
  public final void attachListeners() {
    if (isFinished()) return;

    SimpleExoPlayer clone =
        exoPlayer;

    ExoPlayerEventListener listener =
        new ExoPlayerEventListener(this);

    // Adds the event listener only if it is absent, so it isn't registered twice.
    clone.z();
    clone.c.h.addIfAbsent(
        new k.b.a.b.p_2.a(listener));

    clone = exoPlayer;

    ExoPlayerVideoListener videoListener =
        new ExoPlayerVideoListener(this);
    clone.f_2.add(videoListener);
  }
}
