/*
 * Runnable that adds a slot view on the app chooser for each installed app that is not among the
 * saved apps.
 */
package app.ui.listeners;

import java.util.ArrayList;

import app.speedtest.model.AppSpeedEntry;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserRefreshTask implements Runnable {

    private final AppChooserActivity activity;

    public AppChooserRefreshTask(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Looping over a copy keeps the iteration valid even if installedApps changes during the
        // loop, for example inside addSlotView.
        for (AppSpeedEntry app : new ArrayList<>(activity.installedApps)) {
            if (!activity.savedApps.contains(app)) {
                AppChooserActivity.addSlotView(activity, app);
            }
        }
    }
}
