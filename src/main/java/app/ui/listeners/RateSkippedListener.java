/*
 * Not now handler for the rating dialog; it only sends an analytics event recording that the
 * rating prompt was skipped.
 */
package app.ui.listeners;

import android.view.View;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class RateSkippedListener implements View.OnClickListener {

    public RateSkippedListener(MainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent(
                "main_activity",
                "monster_dialog_rate_skipped",
                "rate_skipped"
        );
    }
}
