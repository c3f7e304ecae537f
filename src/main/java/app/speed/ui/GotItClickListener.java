package app.speed.ui;

import android.view.View;
import android.widget.CheckBox;

import app.common.Analytics;
import app.preferences.AppPreferences;

public class GotItClickListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final SpeedTestFragment owner;

    /**
     * The owner runs the test once the warning is read.
     */
    public GotItClickListener(SpeedTestFragment owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "got_it");
        // When the box is checked, the data usage dialog preference is set.
        if (checkBox.isChecked()) {
            AppPreferences.getInstance().markShown("pref_monster_dialog_data_usage");
        }
        owner.runSpeedTest();
    }
}
