/*
 * Handles the Rate button of the main screen's rating dialog. It logs the press and, when a
 * RateViewHelper exists, the chosen rating. A five-star rating fades the stars out and turns the
 * dialog into a thanks prompt with Yes and Not now buttons; any other rating opens the message
 * screen with that rating.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.common.Analytics;
import app.monster.RateConfirmListener;
import app.monster.RateDeclineListener;
import app.monster.RateFadeOutListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RateDialogClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public RateDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent(
                "main_activity",
                "monster_dialog_rate",
                "rate"
        );

        // With no helper on the activity, only the first event is sent and the dialog is left
        // unchanged.
        if (activity.helper != null) {
            Analytics.INSTANCE.trackEvent(
                    "monster_rate_view",
                    "monster_dialog_rate_value",
                    "rate",
                    activity.helper.rating
            );

            // Only exactly 5 takes this path; a rating of 4 goes to the message screen below.
            if (activity.helper.rating == 5) {
                activity.helper.dialog.rateAccepted = true;
                // The stars fade to alpha 0 over 200 milliseconds, with RateFadeOutListener given
                // the helper for the animation's events.
                activity.helper.starsView.animate()
                        .setListener(new RateFadeOutListener(activity.helper))
                        .alpha(0)
                        .setDuration(200)
                        .start();
                activity.helper.dialog.infoText(activity.helper.context.getString(R.string.thanks));
                // These calls set new positive and negative listeners on the same dialog, so the
                // next press goes to RateConfirmListener or RateDeclineListener.
                activity.helper.dialog.setPositiveButton(
                        activity.helper.context.getString(R.string.yes),
                        new RateConfirmListener(activity.helper)
                );
                activity.helper.dialog.setNegativeButton(
                        activity.helper.context.getString(R.string.not_now),
                        new RateDeclineListener(activity.helper)
                );
            } else {
                Intent intent = new Intent(activity.helper.context, MessageMonsterActivity.class);
                // The rating travels as the RATING_VALUE extra, for example 3 after choosing three
                // stars.
                intent.putExtra("RATING_VALUE", activity.helper.rating);
                activity.helper.context.startActivity(intent);
            }
        }
    }
}
