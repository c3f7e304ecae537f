package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The mascot's tip for the history tab; "got it" marks it seen (pref_monster_dialog_history).
 */
public class HistoryTipDialog extends TabTipDialog {
    /**
     * markShown records the tip under this key, so a changed key would not find earlier records.
     */
    public HistoryTipDialog(MainActivity activity) {
        super(activity, "pref_monster_dialog_history", R.string.monster_dialog_history_title, R.string.monster_dialog_history_message);
    }
}
