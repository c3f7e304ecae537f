/*
 * Handles the data usage button in the speed test's data warning dialog. It logs the click and
 * records the warning as shown when the checkbox is ticked. It then tries to open the system data
 * usage screen, and starts the speed test in every case.
 */
package app.speed.ui;

import app.util.ErrorLogger;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.common.Analytics;
import app.preferences.AppPreferences;

public class DataUsageClickListener implements View.OnClickListener {

    public final SpeedTestFragment owner;
    public final CheckBox checkBox;

    public DataUsageClickListener(SpeedTestFragment owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage");
        // When the box is checked, the data usage dialog preference is set, as in
        // GotItClickListener.
        if (checkBox.isChecked()) {
            AppPreferences.getInstance().markShown("pref_monster_dialog_data_usage");
        }
        Context context = owner.getContext();
        // open the system data usage screen
        try {
            // Names the Settings activity by its explicit component, so the screen opens only
            // where that package and class exist; otherwise startActivity throws and the catch
            // below logs it.
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logError("Utils", e);
        } catch (IllegalStateException e) {
            ErrorLogger.logError("Utils", e);
        }
        // Reached whether or not the settings screen opened, because both exceptions are caught
        // above.
        owner.runSpeedTest();
    }
}
