/*
 * Handles a tap on the agreement screen's accept control by recording an analytics event, then
 * having the presenter finish with the result held by its model.
 */
package app.ui.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public final class AgreementAcceptListener implements View.OnClickListener {

    private final AgreementActivity activity;

    public AgreementAcceptListener(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.presenter.analytics.trackEvent("agreement_activity", "agreed");
        activity.presenter.finishWith(activity.presenter.model.result);
    }

}
