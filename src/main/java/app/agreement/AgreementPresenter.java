package app.agreement;

import app.common.Analytics;

/**
 * Takes the answers of the agreement and welcome screens, stores them and moves the screen on.
 */
public class AgreementPresenter {

    public static class Model {
        /** What the agreement screen finishes with: accepting it agrees to the terms. */
        public boolean result = true;
    }

    public final AgreementView view;
    public final AgreementInteractor interactor;
    public final Analytics analytics;
    public final Model model = new Model();

    public AgreementPresenter(AgreementView view, AgreementInteractor interactor, Analytics analytics) {
        this.view = view;
        this.interactor = interactor;
        this.analytics = analytics;
    }

    /** A consent given on the data-collection screen completes the agreement. */
    public void onAgreementResult(boolean accepted) {
        // Set before the answer is stored, so the model holds the last answer even when it is a
        // refusal.
        model.result = accepted;
        finishWith(accepted);
    }

    /**
     * A refusal is stored too, but only an acceptance moves on to the next screen.
     */
    public void finishWith(boolean result) {
        interactor.saveAgreement(result);
        if (result) {
            view.showNextScreen();
        }
    }

    /**
     * Same rule for the terms: stored either way, moving on only when accepted.
     */
    public void setTermsAccepted(boolean accepted) {
        interactor.setTermsAccepted(accepted);
        if (accepted) {
            view.showNextScreen();
        }
    }
}
