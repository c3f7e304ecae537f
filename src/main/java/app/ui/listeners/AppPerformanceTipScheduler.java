/*
 * While the app performance tip is not marked shown, posts the activity's update runnable to its
 * UI handler with a two-second delay. Once the tip is marked, it does nothing.
 */
package app.ui.listeners;

import app.callbacks.DialogCallback;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceTipScheduler implements DialogCallback {

    private final AppPerformanceActivity activity;

    public AppPerformanceTipScheduler(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        if (AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_performance", false)) {
            return;
        }
        activity.uiHandler.postDelayed(activity.updateRunnable, 2000);
    }
}
