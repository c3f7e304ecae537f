package app.speedtest.config;

import app.speedtest.SpeedTestResult;

/**
 * Passes zeros and nulls for every result field, so a fresh config carries no measured values.
 */
public final class SpeedTestConfig extends SpeedTestResult {

    public SpeedTestConfig() {
        super(0L, 0L, 0, 0, 0, 0L, 0L, 0.0F, false, false, false, 0L, 0L, 0.0, 0.0, null, null, null, null, null, null,
                0, null, 0, 0, null, null, 0L, 0L, 536870911);
    }

    public enum TestType {
        PING, DOWNLOAD, UPLOAD
    }
}
