package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.common.LinkSpan;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /**
     * The preferences the screens write the agreement and consent flags to.
     */
    private static SharedPreferences prefs() {
        return AppPreferences.getInstance().getPreferences();
    }

    @Test
    public void acceptingStoresTheAgreementAndOpensTheWelcomeScreen() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        activity.findViewById(R.id.buttonAgree).performClick();

        // The plain accept stores the agreement but not consent to collect data, as checked below.
        assertTrue(prefs().getBoolean("pref_agreement_accepted", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("pref_has_user_agreed_to_collect_data", false));
    }

    @Test
    public void consentFromTheDataCollectionScreenComesBackThroughRequest123() throws Exception {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // The description holds clickable spans; the first one opens the data collection settings.
        Spanned text = (Spanned) ((TextView) agreement.findViewById(R.id.descriptionAgreement)).getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        links[0].onClick(agreement.findViewById(R.id.descriptionAgreement));
        ShadowActivity.IntentForResult request = shadowOf(agreement).getNextStartedActivityForResult();
        // The result from that screen comes back under this request code.
        assertEquals(123, request.requestCode);

        SettingsDataCollectionActivity settings = Robolectric.buildActivity(SettingsDataCollectionActivity.class,
                request.intent).setup().visible().get();
        // Turning the switch on asks for consent in a dialog, whose button confirms it.
        settings.dataCollectionSwitch.toggle();
        ShadowDialog.getLatestDialog().findViewById(R.id.consentButton).performClick();
        ShadowActivity settingsShadow = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, settingsShadow.getResultCode());

        // The settings result is handed back by hand; Robolectric does not route results between
        // activities.
        shadowOf(agreement).receiveResult(request.intent, settingsShadow.getResultCode(), settingsShadow.getResultIntent());
        assertTrue(agreement.presenter.interactor.gdprAccepted);
        assertTrue(prefs().getBoolean("pref_agreement_accepted", false));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        // The interactor hands the consent on to the SDK off the main thread.
        for (int i = 0; i < 100 && !prefs().getBoolean("pref_has_user_agreed_to_collect_data", false); i++) {
            Thread.sleep(20);
        }
        assertTrue(prefs().getBoolean("pref_has_user_agreed_to_collect_data", false));
    }
}
