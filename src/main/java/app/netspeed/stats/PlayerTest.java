package app.netspeed.stats;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.sdk.common.utils.Monitor;
import app.core.sdk.common.utils.TestSettings;
import app.netspeed.HostLookupTask;
import app.netspeed.SpeedMonitor;
import app.netspeed.SpeedSampler;
import app.netspeed.TrafficCounter;
import app.netspeed.TrafficSnapshot;
import app.sdk.core.engine.config.VideoTestConfig;
import app.sdk.core.engine.measurement.video.StatsRecord;
import app.sdk.core.engine.measurement.video.VideoEventListener;

/**
 * A test that loads and plays one video and measures it. The player runs on the test's handler
 * thread; the test ends by finishing (a measurement goes to the listener) or by failing (an error
 * goes to the listener), whichever comes first. End reasons: 0 played to the end, 1 loading timed
 * out, 4 the whole test timed out.
 */
public abstract class PlayerTest extends StatsStore {

  public final Context context;
  public final Monitor errorReporter;
  public final TestSettings testConfig;
  public HandlerThread handlerThread;
  public Handler handler;

  public VideoEventListener listener;
  public StatsStore.Callback playerCallback;

  /** Min buffer, max buffer, buffer for playback, buffer for playback after a rebuffer (ms). */
  public int[] bufferDurations = {15000, 50000, 2500, 5000};
  public final Map<String, Object> parameters = new LinkedHashMap<>();
  public final JSONArray events = new JSONArray();

  public CountDownTimer globalTimer;
  /**
   * These defaults apply only until configure() runs: 30000 ms overall and 10000 ms for loading.
   */
  public long globalTimeRemaining = 30000;
  public CountDownTimer loadingTimer;
  public long loadingTimeRemaining = 10000;
  public long maxDuration;

  public String videoUrl;
  public int endReason;
  public String errorMessage = "unknown";
  public long playbackStartTime;
  /**
   * -1 means the stage was never reached.
   */
  public long loadTime = -1;
  public long firstFrameTime = -1;
  public int stallCount;
  public long stallStartTime = -1;
  public long stallTime;
  public int errorCount;
  public long bufferedTime = -1;
  public int bufferedPercentage;

  public String hostName;
  public String ipAddress;
  public long bitrate = -1;
  public int videoWidth = -1;
  public int videoHeight = -1;
  public String mimeType;
  public String codecName;
  public int codecProfile = -1;
  public int codecLevel = -1;

  private boolean finished;
  /**
   * This stays -1 until the test finishes or fails.
   */
  private long endTime = -1;
  // Held here because HostLookupTask keeps its callback only weakly.
  private MetadataCallback lookupCallback;
  // Samples this app's traffic into samples from the start; it is interrupted with the timers, as the test ends.
  public SpeedMonitor speedMonitor;

  public PlayerTest(Context context, Monitor monitor, TestSettings settings) {
    this.context = context;
    this.errorReporter = monitor;
    this.testConfig = settings;
  }

  public abstract void updateBufferedTime(BufferedTimeCallback callback);

  public abstract void updatePosition(PositionCallback callback);

  public abstract void initialisePlayer(VideoResource videoResource);

  public abstract void stop();

  public abstract void stop(int endTestReason);

  public abstract void release();

  public final void startHandlerThread() {
    handlerThread = new HandlerThread("player-test");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  /**
   * Sets the timeouts (ms) and buffer durations and records them, with the platform and player
   * API, as the test's parameters.
   */
  public void configure(VideoTestConfig config, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
      int bufferForPlaybackAfterRebufferMs, String platform, String playerApi) {
    // The order must match PlayerFactory.create's reading of indices 0 to 3.
    bufferDurations = new int[] {minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs};
    maxDuration = config.getMaxDuration();
    // The overall timer gets maxDuration, so the whole test is capped at that length.
    globalTimeRemaining = config.getMaxDuration();
    loadingTimeRemaining = config.getMaxInitTimeout();
    addParameter("PLATFORM", platform);
    addParameter("PLAYER_API", playerApi);
    addParameter("MAX_DURATION", config.getMaxDuration());
    addParameter("INIT_TIMEOUT", config.getMaxInitTimeout());
  }

  /**
   * Starts the test: looks up the video's host, starts the timeouts and builds the player on the
   * test's thread. An invalid resource fails the test at once.
   */
  public void start(final VideoResource videoResource) {
    // It is set before the first event, so every event time counts from here.
    startTime = SystemClock.uptimeMillis();
    videoUrl = videoResource.url;
    addEvent("LOAD_START", videoUrl);
    if (listener != null) listener.onLoadStart(videoUrl);
    // An invalid resource fails before any thread, lookup or timer starts; cancelTimers skips
    // those still null.
    if (!videoResource.isValid()) {
      errorMessage = "Invalid video resource: " + videoResource;
      failTest();
      return;
    }
    // The sampler starts before the player is built, so traffic from the first request is counted.
    speedMonitor = new SpeedMonitor(new TrafficCounter(), new ListenerHolder(this));
    speedMonitor.thread = new Thread(new SpeedSampler(speedMonitor), "speed-sampler");
    speedMonitor.thread.start();
    lookupCallback = new MetadataCallback(this);
    new HostLookupTask(lookupCallback).executeOnExecutor(HostLookupTask.THREAD_POOL_EXECUTOR, videoUrl);
    // A thread started earlier is reused rather than replaced.
    if (handlerThread == null) startHandlerThread();
    if (handler == null) handler = new Handler(handlerThread.getLooper());
    handler.post(() -> {
      // The test may already have ended before this runs; then no timer or player starts.
      if (isFinished()) return;
      new GlobalTimeoutTimer(this).run();
      new LoadingTimeoutTimer(this).run();
      initialisePlayer(videoResource);
    });
  }

  public boolean isFinished() {
    return finished;
  }

  public long getElapsedTime() {
    return SystemClock.uptimeMillis() - startTime;
  }

  public void addParameter(String name, Object value) {
    parameters.put(name, value);
  }

  public void addEvent(String name, Object value) {
    StatsRecord record = new StatsRecord(name, value, getElapsedTime());
    try {
      // A null value is stored as JSONObject.NULL so the "value" key stays present. The time is
      // the record's own elapsed time.
      events.put(new JSONObject().put("name", name).put("value", value == null ? JSONObject.NULL : value)
          .put("time", record.getElapsed()));
    } catch (org.json.JSONException ignored) {
    }
    // The listener gets the event even if the JSON put failed.
    if (listener != null) listener.onCustomEvent(record);
  }

  /** The player reported a position; the current position is read on the player's thread. */
  public void updateProgress(int bufferedPercentage) {
    this.bufferedPercentage = bufferedPercentage;
    // The position is read on the test's thread, and not at all once the test has ended.
    handler.post(() -> {
      if (isFinished()) return;
      updatePosition((PositionUpdater.Receiver) position -> {
        // Negative positions are not passed on.
        if (listener != null && position >= 0) listener.onPosition(position);
      });
    });
  }

  public void onPlaybackStarted() {
    // The first playback cancels the loading timeout. loadTime keeps its first value across later
    // restarts.
    if (loadingTimer != null) loadingTimer.cancel();
    if (loadTime < 0) loadTime = getElapsedTime();
  }

  public void onStalled() {
    stallCount++;
    stallStartTime = getElapsedTime();
    addEvent("STALLED", stallCount);
    if (listener != null) listener.onStalled();
  }

  public void onStallEnded() {
    // Only a stall in progress counts: a stall from 4000 to 5500 ms adds 1500 ms, and a second
    // call adds nothing.
    if (stallStartTime < 0) return;
    stallTime += getElapsedTime() - stallStartTime;
    stallStartTime = -1;
  }

  public void setVideoSize(int width, int height) {
    videoWidth = width;
    videoHeight = height;
  }

  public void cancelTimers() {
    if (speedMonitor != null) speedMonitor.thread.interrupt();
    if (globalTimer != null) globalTimer.cancel();
    if (loadingTimer != null) loadingTimer.cancel();
  }

  public void releaseResources() {
    cancelTimers();
    // quitSafely lets messages already due run before the looper stops.
    if (handlerThread != null) handlerThread.quitSafely();
  }

  /**
   * Ends the test with a measurement: reads the buffered time, then probes the video's metadata
   * off the player's thread and hands the result to the listener.
   */
  public void finishTest() {
    // finished is shared with failTest, so the first end wins and later calls do nothing.
    if (finished) return;
    finished = true;
    endTime = getElapsedTime();
    // A stall still running at the end is closed here so its time counts.
    onStallEnded();
    cancelTimers();
    addEvent("TEST_FINISHED", endReason);
    try {
      // A failure reading the buffered time is reported, and the result is still produced.
      updateBufferedTime(new PlaybackStateHolder(this));
    } catch (RuntimeException e) {
      errorReporter.report(e, getElapsedTime());
    }
    // The listener is captured now, so the probe thread reports to the listener set at the end.
    final VideoEventListener resultListener = listener;
    // fill and onMeasured run on this new thread, not on the player's thread.
    new Thread(new MetadataLoader(this, new VideoTestResult(), result -> {
      fill(result);
      if (resultListener != null) resultListener.onMeasured(result);
    })).start();
  }

  /** Ends the test with the last error. */
  public void failTest() {
    if (finished) return;
    finished = true;
    endTime = getElapsedTime();
    cancelTimers();
    addEvent("TEST_FAILED", errorMessage);
    // A failure reports only the error; no measurement is produced.
    if (listener != null) listener.onError(errorMessage);
  }

  private void fill(VideoTestResult result) {
    result.platform = String.valueOf(parameters.get("PLATFORM"));
    result.playerApi = String.valueOf(parameters.get("PLAYER_API"));
    result.resource = videoUrl;
    // Times are offsets from startTime, so the request starts at 0.
    result.requestStart = 0;
    result.requestEnd = endTime;
    result.loadTime = loadTime;
    result.firstFrameTime = firstFrameTime;
    // This turns absolute uptime into an offset: start 1000 and playback 3500 give 2500; no
    // playback gives -1.
    result.playbackStartTime = playbackStartTime > 0 ? playbackStartTime - startTime : -1;
    // With endTime 12500 and start offset 2500, playback took 10000 ms; with no playback it is 0.
    result.playbackTime = result.playbackStartTime >= 0 ? endTime - result.playbackStartTime : 0;
    result.maxDuration = maxDuration;
    result.endReason = endReason;
    result.completed = endReason == 0;
    result.stallCount = stallCount;
    result.stallTime = stallTime;
    result.errorCount = errorCount;
    // Only end reasons 1 and 4 count as a timeout.
    result.timeoutCount = endReason == 1 || endReason == 4 ? 1 : 0;
    result.bufferedTime = bufferedTime;
    result.events = events.toString();
    synchronized (samples) {
      // The last sample's counters become the bytes in and out; with no samples these are not set.
      if (samples.isEmpty()) return;
      TrafficSnapshot last = samples.get(samples.size() - 1).snapshot;
      result.bytesIn = last.rxBytes;
      result.bytesOut = last.txBytes;
    }
  }

  public static class PositionUpdater {
    /**
     * This lets a lambda taking a position be passed where a PositionCallback is expected.
     */
    public interface Receiver extends PositionCallback {
      void positionAcquired(long position);
    }
  }

  public interface FinishCallback {
    void onTestFinished(VideoTestResult result);
  }
}
