/*
 * Runnable that starts a speed test on the main screen's speed test fragment, and does nothing
 * while that fragment is absent.
 */
package app.ui.listeners;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class MainRefreshTask implements Runnable {

    private final MainActivity activity;

    public MainRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.speedTestFragment != null) {
            activity.speedTestFragment.runSpeedTest();
        }
    }
}
