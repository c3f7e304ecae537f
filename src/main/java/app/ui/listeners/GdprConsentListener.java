/*
 * Consent button handler for the data-collection bottom sheet. It closes the sheet and records
 * consent on the activity. It then either returns the answer as a result to the screen that opened
 * it from the agreement, or tells the application's tracker that consent was given.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class GdprConsentListener implements View.OnClickListener {
    private final SettingsDataCollectionActivity activity;
    private final BottomSheetDialog dialog;

    public GdprConsentListener(SettingsDataCollectionActivity activity, BottomSheetDialog dialog){
	    this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.gdprState = true;
        // When opened from the agreement flow, the tracker is not called here; the answer goes
        // back only as the result extra.
        if (activity.fromGdprAgreement) {
            // The activity's own launch intent is reused as the result intent, carrying the
            // consent flag back under EXTRAS_GDPR_RESULT.
            Intent intent = activity.getIntent();
            intent.putExtra("EXTRAS_GDPR_RESULT", activity.gdprState);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            Application.getTracker().onConsentGiven();
        }
    }
}
