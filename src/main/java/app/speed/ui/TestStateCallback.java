/*
 * Receives test state changes from SpeedTester and moves each one onto the UI thread, where
 * SpeedTestStateUpdater applies it to the speed test fragment.
 */
package app.speed.ui;

import android.app.Activity;

import app.speedtest.SpeedTester;
import app.speedtest.model.CurrentSpeedTestResult;
import app.speedtest.TestState;

public class TestStateCallback implements SpeedTester.Listener {

    public final SpeedTestFragment owner;

    public TestStateCallback(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onNewValue(TestState state, CurrentSpeedTestResult result) {
        Activity activity = owner.getActivity();
        // A null activity means the fragment is detached, so the update is dropped instead of
        // posted.
        if (activity != null) {
            activity.runOnUiThread(new SpeedTestStateUpdater(this, result, activity, state));
        }
    }
}
