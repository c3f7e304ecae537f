package app.monster;

import android.view.View;

import app.common.Analytics;

/** "Not now" after five stars: the bubble closes; the prompt may come again later. */
public class RateDeclineListener implements View.OnClickListener {
    public final RateViewHelper helper;

    public RateDeclineListener(RateViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        // Clearing rateAccepted lets the button handler close the bubble after this returns.
        helper.dialog.rateAccepted = false;
        Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_store", "not_now");
    }
}
