/*
 * Keeps the agreement and terms answers as booleans in the app's shared preferences, and reads
 * them back as false when nothing was stored. Once the agreement is saved as accepted while the
 * data-collection answer is also yes, it passes consent to the consent handler on the given
 * executor, not on the caller's thread.
 */
package app.agreement;

import java.util.concurrent.Executor;

import app.consent.ConsentHandler;
import app.preferences.AppPreferences;

/**
 * Stores the user's answers of the agreement flow and hands a data-collection consent on to the
 * consent handler, off the main thread.
 */
public class AgreementInteractor {
    public static final String PREF_AGREEMENT_ACCEPTED = "pref_agreement_accepted";
    public static final String PREF_TERMS_ACCEPTED = "pref_terms_accepted";

    private final AppPreferences preferences;
    private final ConsentHandler consentHandler;
    private final Executor executor;

    /** The answer of the data-collection screen (request 123). */
    public boolean gdprAccepted;

    public AgreementInteractor(AppPreferences preferences, ConsentHandler consentHandler, Executor executor) {
        this.preferences = preferences;
        this.consentHandler = consentHandler;
        this.executor = executor;
    }

    /**
     * The answer is stored first. The handler runs only if gdprAccepted was already true, so set
     * that field before calling.
     */
    public void saveAgreement(boolean accepted) {
        preferences.getPreferences().edit().putBoolean(PREF_AGREEMENT_ACCEPTED, accepted).apply();
        if (accepted && gdprAccepted) {
            executor.execute(consentHandler::onConsentGiven);
        }
    }

    public boolean isAgreementAccepted() {
        return preferences.getPreferences().getBoolean(PREF_AGREEMENT_ACCEPTED, false);
    }

    public boolean isTermsAccepted() {
        return preferences.getPreferences().getBoolean(PREF_TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean accepted) {
        preferences.getPreferences().edit().putBoolean(PREF_TERMS_ACCEPTED, accepted).apply();
    }
}
