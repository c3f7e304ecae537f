package app.ui.listeners;

import app.common.LinkListener;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

/**
 * Link callback for the agreement screen; it only holds the activity reference.
 */
public class AgreementCallback implements LinkListener {

    private final AgreementActivity activity;

    public AgreementCallback(AgreementActivity activity) {
        this.activity = activity;
    }
}
