/*
 * App chooser tip callback that schedules the activity's refresh task on its handler two seconds
 * later, but only while the chooser tip has not been marked shown.
 */
package app.ui.listeners;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserTipCallback implements DialogCallback {

    private final AppChooserActivity activity;

    public AppChooserTipCallback(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        // The helper is created lazily on the activity and shared with AppChooserTipDialog, which
        // checks the same field before creating one.
        if (activity.dataHelper == null) {
            activity.dataHelper = new DataHelper(activity.controller);
        }
        // The flag is false until the tip is marked shown, so a fresh install schedules the
        // refresh.
        if (AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_chooser", false)) {
            return;
        }
        activity.handler.postDelayed(activity.refreshTask, 2000);
    }
}
