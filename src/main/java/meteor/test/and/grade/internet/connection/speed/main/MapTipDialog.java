package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The mascot's tip for the results map tab; "got it" marks it seen (pref_monster_dialog_dashboard).
 */
public class MapTipDialog extends TabTipDialog {
    /**
     * The key says dashboard although this is the map tip. Keep it as is so earlier records still
     * match.
     */
    public MapTipDialog(MainActivity activity) {
        super(activity, "pref_monster_dialog_dashboard", R.string.monster_dialog_map_title, R.string.monster_dialog_map_message);
    }
}
