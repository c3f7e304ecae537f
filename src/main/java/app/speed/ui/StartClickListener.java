/*
 * Runs the speed test on the owning fragment when the bound view is clicked.
 */
package app.speed.ui;

import android.view.View;

public class StartClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public StartClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.runSpeedTest();
    }
}
