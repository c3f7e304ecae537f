package meteor.test.and.grade.internet.connection.speed.callback;

import app.speedtest.model.SpeedTestResult;

/**
 * Told when a speed test starts and when its result is saved.
 */
public interface TestCompletionListener {
    /**
     * onTestStarted comes first; onTestFinished follows once the result is saved.
     */
    void onTestStarted();

    void onTestFinished(SpeedTestResult result);
}
