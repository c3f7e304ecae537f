package meteor.test.and.grade.internet.connection.speed.callback;

import app.speedtest.model.SpeedTestResult;

/**
 * Told when a saved result is deleted from the history list.
 */
public interface ResultDeletedListener {
    /**
     * result is the saved result just removed from the history list.
     */
    void onResultDeleted(SpeedTestResult result);
}
