/*
 * Returns the speed test fragment to its start state when the bound view is clicked.
 */
package app.speed.ui;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public ResetClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.resetToStart();
    }
}
