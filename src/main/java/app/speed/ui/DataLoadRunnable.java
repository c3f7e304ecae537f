/*
 * Loads the performance configuration and hands its overall requirements to the speed test
 * fragment; ensureLoaded runs before overallRequirements is read, so the fragment receives the
 * loaded value.
 */
package app.speed.ui;

import app.speedtest.model.performance.PerformanceConfigLoader;
import meteor.test.and.grade.internet.connection.speed.Application;

public class DataLoadRunnable implements Runnable {
    public final SpeedTestFragment owner;

    public DataLoadRunnable(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PerformanceConfigLoader loader = Application.getTestRepository();
        loader.ensureLoaded();
        owner.performanceRater = loader.overallRequirements;
    }
}
