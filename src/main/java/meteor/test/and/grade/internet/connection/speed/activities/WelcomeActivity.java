/*
 * Builds an agreement presenter over the stored preferences, the tracker and a thread-pool
 * executor, then wires the accept button to WelcomeAcceptListener. When the interactor already
 * reports the terms accepted, onCreate moves on at once; otherwise showNextScreen runs only when
 * something calls it through AgreementView.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import app.agreement.AgreementInteractor;
import app.agreement.AgreementPresenter;
import app.agreement.AgreementView;
import app.common.Analytics;
import app.common.Utils;
import app.preferences.AppPreferences;
import app.ui.listeners.BaseActivity;
import app.ui.listeners.WelcomeAcceptListener;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Shows the terms of use after the agreement; accepting them leads on.
 */
public class WelcomeActivity extends BaseActivity implements AgreementView {
    public Button acceptButton;
    public AgreementPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        presenter = new AgreementPresenter(this, new AgreementInteractor(AppPreferences.getInstance(),
                Application.getTracker(), AsyncTask.THREAD_POOL_EXECUTOR), Analytics.INSTANCE);
        acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new WelcomeAcceptListener(this));
        // Terms accepted on an earlier start lead straight on.
        if (presenter.interactor.isTermsAccepted()) {
            showNextScreen();
        }
    }

    @Override
    public void showNextScreen() {
        startActivity(MainActivity.createIntent(this));
        // Finishing takes this screen off the back stack, so pressing back on the main screen does
        // not return here.
        finish();
    }
}
