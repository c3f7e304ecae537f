/*
 * Handles a tap on the agreement screen's back control by calling the activity's own back
 * handling, so it behaves as the back key does.
 */
package app.ui.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public final class AgreementBackListener implements View.OnClickListener {

    private final AgreementActivity activity;

    public AgreementBackListener(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }

}
