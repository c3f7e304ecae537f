package app.sdk.core.engine.measurement.video;

/**
 * The raw measurement of one player test. Times are ms from the test's start (-1 when the moment
 * never came); the video's fields are -1 or null when unknown.
 */
public class VideoMeasurementInfo {
  public String platform;
  public String playerApi;
  public String resource;
  public long requestStart;
  public long requestEnd;
  /**
   * -1 marks a moment that never came. Fields without an initializer start at 0 instead.
   */
  public long loadTime = -1;
  public long firstFrameTime = -1;
  public long playbackStartTime = -1;
  public long playbackTime;
  public long maxDuration;
  public int endReason;
  public boolean completed;
  public int stallCount;
  public long stallTime;
  public int errorCount;
  public int timeoutCount;
  public long bufferedTime = -1;
  /**
   * -1 marks byte counts that are unknown, which keeps them apart from a real count of 0.
   */
  public long bytesIn = -1;
  public long bytesOut = -1;
  public String events;
  public String hostName;
  public String ipAddress;
  public long bitrate = -1;
  public int videoWidth = -1;
  public int videoHeight = -1;
  public String mimeType;
  public String codecName;
  public int codecProfile = -1;
  public int codecLevel = -1;
}
