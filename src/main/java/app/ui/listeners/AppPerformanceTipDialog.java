/*
 * Shows the app performance tip through a DataHelper built on the activity's card controller and
 * stored as its navigationHelper. Pressing the positive button marks the tip shown under the key
 * AppPerformanceTipScheduler checks.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceTipDialog implements DialogCallback {

    private final AppPerformanceActivity activity;

    public AppPerformanceTipDialog(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        // Unlike the app chooser tip, a new helper is built on every call and replaces any helper
        // the activity already held.
        activity.navigationHelper = new DataHelper(activity.cardController);
        activity.navigationHelper.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().markShown("pref_monster_dialog_app_performance");
            }
        });
        activity.navigationHelper.show(
                activity.getString(R.string.monster_dialog_app_performance_title),
                activity.getString(R.string.monster_dialog_app_performance_message),
                0);
    }
}
