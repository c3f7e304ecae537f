/*
 * Starts the speed test again on the owning fragment when the retry view is clicked.
 */
package app.speed.ui;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public RetryClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        owner.runSpeedTest();
    }
}
