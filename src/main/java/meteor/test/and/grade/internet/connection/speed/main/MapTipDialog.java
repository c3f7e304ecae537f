package meteor.test.and.grade.internet.connection.speed.main;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The mascot's tip for the results map tab; "got it" marks it seen (pref_monster_dialog_dashboard).
 */
public class MapTipDialog implements DialogCallback {
    private final MainActivity activity;

    public MapTipDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        if (activity.speedTestView == null) {
            activity.speedTestView = new DataHelper(activity.dialogManager);
        }
        activity.speedTestView.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().markShown("pref_monster_dialog_dashboard");
            }
        });
        activity.speedTestView.show(
                activity.getString(R.string.monster_dialog_map_title),
                activity.getString(R.string.monster_dialog_map_message),
                0);
    }
}
