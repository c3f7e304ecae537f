/*
 * Handles the confirming tap of the rating prompt. It clears the helper's dialog flag, logs an
 * analytics event, records that rating is done and opens the store page for this package.
 */
package app.monster;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.common.Analytics;
import app.preferences.AppPreferences;
import app.util.ErrorLogger;

/** "Yes" after five stars: the prompt is done for good and the app's store page opens. */
public class RateConfirmListener implements View.OnClickListener {
    public final RateViewHelper helper;

    public RateConfirmListener(RateViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        // Clearing rateAccepted lets the button wrapper in DataHelper dismiss the bubble after
        // this action returns.
        helper.dialog.rateAccepted = false;
        Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_store", "yes");
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
        try {
            helper.context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + helper.context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logError("RateConfirmListener", e);
        }
    }
}
