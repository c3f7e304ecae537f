/*
 * Shows the app chooser tip through the activity's shared DataHelper, creating it on first use.
 * Pressing the positive button marks the tip shown under the same key AppChooserTipCallback reads.
 * After that, the callback stops scheduling the refresh task.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserTipDialog implements DialogCallback {

    private final AppChooserActivity activity;

    public AppChooserTipDialog(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        if (activity.dataHelper == null) {
            activity.dataHelper = new DataHelper(activity.controller);
        }
        // The button listener is attached before show is called, so it is already in place when
        // the dialog appears.
        activity.dataHelper.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().markShown("pref_monster_dialog_app_chooser");
            }
        });
        activity.dataHelper.show(
                activity.getString(R.string.monster_dialog_appchooser_title),
                activity.getString(R.string.monster_dialog_appchooser_message),
                0);
    }
}
