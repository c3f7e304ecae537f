/*
 * On start, shows the permission dialog the first time one is needed, and otherwise runs the speed
 * test directly.
 */
package app.speed.ui;

import android.view.View;

public class StartButtonClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public StartButtonClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // Because && short-circuits, markPermissionRequested runs only when a request is needed.
        // If it returns false, the test runs instead.
        if (owner.needsPermissionRequest() && owner.markPermissionRequested()) {
            owner.showPermissionDialog();
        } else owner.runSpeedTest();
    }
}
