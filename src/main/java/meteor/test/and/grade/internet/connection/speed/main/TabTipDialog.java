/*
 * Shows a tip through the activity's shared DataHelper, which is created on first use.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * A mascot tip with its title and message; "got it" marks it seen under its preference key.
 */
class TabTipDialog implements DialogCallback {
    private final MainActivity activity;
    private final String shownKey;
    private final int titleId;
    private final int messageId;

    TabTipDialog(MainActivity activity, String shownKey, int titleId, int messageId) {
        this.activity = activity;
        this.shownKey = shownKey;
        this.titleId = titleId;
        this.messageId = messageId;
    }

    @Override
    public void showTip() {
        if (activity.speedTestView == null) {
            activity.speedTestView = new DataHelper(activity.dialogManager);
        }
        // The button is set again on every show, so the shared dialog always marks the key of the
        // tip shown last.
        activity.speedTestView.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records this tip's key as shown through AppPreferences; the click does nothing
                // else here.
                AppPreferences.getInstance().markShown(shownKey);
            }
        });
        // The title and message resource ids are resolved to strings here, at the moment the tip
        // is shown.
        activity.speedTestView.show(activity.getString(titleId), activity.getString(messageId), 0);
    }
}
