/*
 * Speed test engine contract that reports each test state and current result to the Listener given
 * to setListener.
 */
package app.speedtest;

import android.content.Context;

import app.speedtest.model.CurrentSpeedTestResult;

public interface SpeedTester {

    interface Listener {
        void onNewValue(TestState state, CurrentSpeedTestResult result);
    }

    void setListener(Listener listener);

    void initialize(Context context);

    boolean start();

    void shutdown(Context context);
}
