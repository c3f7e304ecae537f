/*
 * Subclass of SpeedTestResult adding no state, only the three-phase TestType enum.
 */
package app.speedtest.config;

import app.speedtest.SpeedTestResult;

public final class SpeedTestConfig extends SpeedTestResult {

    public SpeedTestConfig() {
        super();
    }

    public enum TestType {
        PING, DOWNLOAD, UPLOAD
    }
}
