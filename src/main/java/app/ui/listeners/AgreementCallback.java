package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import app.common.LinkSpan.LinkListener;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Link callback for the agreement screen: the data-collection link opens that screen for its
 * answer (request 123), any other link opens in the browser.
 */
public class AgreementCallback implements LinkListener {

    private final AgreementActivity activity;

    public AgreementCallback(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinkClicked(String url) {
        if (SettingsDataCollectionActivity.LINK.equals(url)) {
            activity.startActivityForResult(SettingsDataCollectionActivity.createIntent(activity, true), 123);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
