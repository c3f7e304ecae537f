/*
 * Accept handler on the welcome screen: logs the click and tells the presenter the terms were
 * accepted.
 */
package app.ui.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

public class WelcomeAcceptListener implements View.OnClickListener {

    private final WelcomeActivity activity;

    public WelcomeAcceptListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	    // The listener is removed first, so a second tap cannot log the event or accept the terms
	    // again.
	    activity.acceptButton.setOnClickListener(null);
        activity.presenter.analytics.trackEvent("welcome_activity", "clicked_button_to_accept_terms");
        activity.presenter.setTermsAccepted(true);
    }

}
