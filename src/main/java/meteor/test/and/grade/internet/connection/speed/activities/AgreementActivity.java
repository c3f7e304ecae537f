/*
 * Shows the agreement screen, or moves straight on when the agreement was accepted on an earlier
 * start. An AgreementPresenter holds the state; it is built over an interactor made from the
 * preferences, the consent tracker and the shared thread pool executor, plus analytics. The accept
 * and dismiss buttons hand off to listener classes, and the links in both texts go to one shared
 * callback. A result coming back with request code 123 stores the GDPR flag in the interactor and,
 * when that flag is true, reports acceptance to the presenter.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.agreement.AgreementInteractor;
import app.agreement.AgreementPresenter;
import app.agreement.AgreementView;
import app.common.Analytics;
import app.common.Utils;
import app.preferences.AppPreferences;
import app.ui.listeners.AgreementAcceptListener;
import app.ui.listeners.AgreementBackListener;
import app.ui.listeners.AgreementCallback;
import app.ui.listeners.BaseActivity;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class AgreementActivity extends BaseActivity implements AgreementView {
	public Button agreeButton;
	public ProgressBar loadingProgress;


	public AgreementPresenter presenter;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 123 with a result intent is handled. A missing extra reads as false,
		// and a false result is stored in the interactor but not reported to the presenter.
		if (requestCode == 123 && data != null) {
			boolean result = data.getBooleanExtra("EXTRAS_GDPR_RESULT", false);
			presenter.interactor.gdprAccepted = result;
			if (result) {
				presenter.onAgreementResult(true);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated
		// layout picks it up.
		Utils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		presenter = new AgreementPresenter(this
				, new AgreementInteractor(AppPreferences.getInstance(), Application.getTracker(), AsyncTask
				.THREAD_POOL_EXECUTOR), Analytics.INSTANCE);
		// An agreement accepted on an earlier start leads straight on.
		if (presenter.interactor.isAgreementAccepted()) {
			// The early return skips every view lookup, so agreeButton and loadingProgress stay
			// null on this path.
			showNextScreen();
			return;
		}

		loadingProgress = findViewById(R.id.loadingProgress);
		agreeButton = findViewById(R.id.buttonAgree);
		agreeButton.setOnClickListener(new AgreementAcceptListener(this));

		findViewById(R.id.dismissButton).setOnClickListener(new AgreementBackListener(this));

		presenter.analytics.trackEvent("agreement_activity", "agreement_shown");

		TextView descriptionAgreement = findViewById(R.id.descriptionAgreement);
		descriptionAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		// One callback instance serves the links in both the description and the privacy policy
		// text.
		AgreementCallback agreementCallback = new AgreementCallback(this);
		descriptionAgreement.setText(Utils.addLinkListeners(Utils.fromHtml(getResources().getString(R.string
				.gdpr_content)), agreementCallback));

		// Set Privacy Policy text
		TextView privacyPolicyText = findViewById(R.id.privacyPolicyText);
		privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
		privacyPolicyText.setText(Utils.addLinkListeners(Utils.fromHtml(getResources().getString(R.string
				.gdpr_privacy_policy_text)), agreementCallback));

	}

	@Override
	public void showNextScreen() {
		startActivity(new Intent(this, WelcomeActivity.class));
		// finish removes this screen from the back stack, so Back on the welcome screen does not
		// return to the agreement.
		finish();
	}


}
