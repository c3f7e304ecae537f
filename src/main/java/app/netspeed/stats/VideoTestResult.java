package app.netspeed.stats;

import app.sdk.core.engine.measurement.video.VideoMeasurementInfo;

/**
 * What a player test measured; the job receives it as the measurement info.
 */
public class VideoTestResult extends VideoMeasurementInfo {
}
