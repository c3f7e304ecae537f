package app.speed.ui;

import android.view.View;
import android.widget.CheckBox;

import app.common.Analytics;
import app.preferences.AppPreferences;

public class GotItClickListener implements View.OnClickListener {
    public final CheckBox checkBox;

    /**
     * The owner argument is accepted but not stored.
     */
    public GotItClickListener(SpeedTestFragment owner, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "got_it");
        CheckBox checkBox = this.checkBox;
        // When the box is checked, the data usage dialog preference is removed.
        if (checkBox.isChecked()) {
            AppPreferences.getInstance().remove("pref_monster_dialog_data_usage");
        }
    }
}
