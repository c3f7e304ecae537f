/*
 * Keeps the switch in step with the stored consent flag, which onCreate reads once into gdprState.
 * Turning the switch on opens the consent sheet, whose button GdprConsentListener handles.
 * Cancelling the sheet puts the switch back to gdprState. Turning it off clears gdprState. It then
 * either revokes consent through the tracker or, when the screen was opened from the agreement,
 * sets the activity result instead.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.common.Utils;
import app.preferences.AppPreferences;
import app.ui.listeners.BaseActivity;
import app.ui.listeners.GdprConsentListener;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

/**
 * The data-collection setting. Switching it on asks for consent in a bottom sheet; switching it off
 * revokes it. Opened from the agreement, it returns the answer as EXTRAS_GDPR_RESULT instead.
 */
public class SettingsDataCollectionActivity extends BaseActivity {
    /** The link in the agreement text that opens this screen. */
    public static final String LINK = "data_collection";
    public static final String EXTRA_FROM_GDPR_AGREEMENT = "EXTRA_FROM_GDPR_AGREEMENT";

    /**
     * The consent this screen last knew of; the switch listener compares against it so it can
     * ignore changes the screen makes itself.
     */
    public boolean gdprState;
    public boolean fromGdprAgreement;
    public Switch dataCollectionSwitch;

    public static Intent createIntent(Context context, boolean fromGdprAgreement) {
        return new Intent(context, SettingsDataCollectionActivity.class)
                .putExtra(EXTRA_FROM_GDPR_AGREEMENT, fromGdprAgreement);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);
        fromGdprAgreement = getIntent().getBooleanExtra(EXTRA_FROM_GDPR_AGREEMENT, false);
        gdprState = AppPreferences.getInstance().getPreferences()
                .getBoolean("pref_has_user_agreed_to_collect_data", false);
        dataCollectionSwitch = findViewById(R.id.dataCollectionSwitch);
        dataCollectionSwitch.setChecked(gdprState);
        // The cancel listener's setChecked(gdprState) also lands here. The value then equals
        // gdprState, so the guard below returns and neither a dialog nor a revoke follows.
        dataCollectionSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (checked == gdprState) {
                return;
            }
            if (checked) {
                showConsentDialog();
            } else {
                revokeConsent();
            }
        });
    }

    public void showConsentDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_gdpr_consent);
        dialog.findViewById(R.id.consentButton).setOnClickListener(new GdprConsentListener(this, dialog));
        dialog.setOnCancelListener(d -> dataCollectionSwitch.setChecked(gdprState));
        dialog.show();
    }

    public void revokeConsent() {
        gdprState = false;
        // Opened from the agreement, the answer goes back to the caller as the result extra, and
        // the tracker is left alone.
        if (fromGdprAgreement) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("EXTRAS_GDPR_RESULT", false));
        } else {
            Application.getTracker().revokeConsent();
        }
    }
}
