package meteor.test.and.grade.internet.connection.speed.main;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.MonsterDialog;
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
        if (activity.monsterDialog == null) {
            activity.monsterDialog = new MonsterDialog(activity.monsterView);
        }
        activity.monsterDialog.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().markShown(shownKey);
            }
        });
        activity.monsterDialog.show(activity.getString(titleId), activity.getString(messageId), 0);
    }
}
