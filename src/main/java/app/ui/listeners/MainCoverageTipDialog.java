/*
 * Shows the coverage tab tip through the main activity's DataHelper, kept in its speedTestView
 * field and built from the dialog manager on first use.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class MainCoverageTipDialog implements DialogCallback {

    private final MainActivity activity;

    public MainCoverageTipDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        // The same field is also used by WelcomeTipDialog and MainRateDialogTask, so a helper
        // created here or in WelcomeTipDialog is reused by the others.
        if (activity.speedTestView == null) {
            activity.speedTestView = new DataHelper(activity.dialogManager);
        }
        // Only this positive button writes the coverage tip's shown flag.
        activity.speedTestView.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().markShown("pref_monster_dialog_coverage");
            }
        });

        activity.speedTestView.show(
                activity.getString(R.string.monster_dialog_coveragetab_title),
                activity.getString(R.string.monster_dialog_coveragetab_message),
                0);
    }
}
