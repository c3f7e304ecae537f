package app.speedtest.repository;

import app.speedtest.TestState;
import app.speedtest.model.CurrentSpeedTestResult;

/**
 * Holds the step and the merged result of the speed test in progress; a test is active while it
 * has a step.
 */
public class SpeedTestRepository {
    /**
     * Each read sees the latest write from any thread. State and result are set separately, not as
     * one atomic change.
     */
    private volatile TestState state;
    private volatile CurrentSpeedTestResult currentResult;

    public boolean isActive() {
        return state != null;
    }

    public TestState getState() {
        return state;
    }

    /**
     * Setting null makes isActive false.
     */
    public void setState(TestState state) {
        this.state = state;
    }

    public CurrentSpeedTestResult getCurrentResult() {
        return currentResult;
    }

    public void setCurrentResult(CurrentSpeedTestResult currentResult) {
        this.currentResult = currentResult;
    }
}
