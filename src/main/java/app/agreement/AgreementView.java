package app.agreement;

/**
 * A screen of the agreement flow; the presenter hands it on to the next screen.
 */
public interface AgreementView {
    /**
     * The presenter calls this only after an acceptance has been stored.
     */
    void showNextScreen();
}
