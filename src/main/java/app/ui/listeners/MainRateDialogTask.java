/*
 * Builds and shows the rating dialog on the main screen. A RateViewHelper supplies the star
 * content, the shared DataHelper gets Not now and Rate buttons, and the time the rating was asked
 * is saved to preferences.
 */
package app.ui.listeners;

import android.widget.Button;

import app.monster.RateViewHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class MainRateDialogTask implements Runnable {

    private final MainActivity activity;

    public MainRateDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The helper is kept on the activity because RateDialogClickListener reads the chosen
        // rating and dialog from there when Rate is pressed.
        activity.helper = new RateViewHelper(activity, activity.speedTestView);

        activity.speedTestView.setNegativeButton(activity.getResources().getString(R.string.not_now), new RateSkippedListener(activity));

        activity.speedTestView.setPositiveButton(activity.getResources().getString(R.string.rate), new RateDialogClickListener(activity));

        Button rateButton = activity.speedTestView.positiveButton;
        if (rateButton != null) {
            rateButton.setEnabled(false);
        }
        // The message text is empty because the helper's star view is passed in as the dialog
        // content.
        activity.speedTestView.showWithContent(
                activity.getString(R.string.monster_rate_title),
                "",
                activity.helper.view
        );
        // The time is stored in milliseconds since the epoch when the dialog is shown, not when it
        // is answered.
        AppPreferences.getInstance().getPreferences().edit()
                .putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis()).apply();
    }
}
