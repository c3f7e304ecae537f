package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The mascot's tip for a pro user: all is set; "got it" marks it seen (pref_monster_dialog_pro).
 */
public class AllSetTipDialog extends TabTipDialog {
    /**
     * markShown records the tip under this key, so a changed key would not find earlier records.
     */
    public AllSetTipDialog(MainActivity activity) {
        super(activity, "pref_monster_dialog_pro", R.string.monster_dialog_all_set_title, R.string.monster_dialog_all_set_message);
    }
}
