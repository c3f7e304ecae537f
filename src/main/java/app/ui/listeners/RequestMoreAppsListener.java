/*
 * Logs a request for more apps and opens the message screen from the app chooser.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RequestMoreAppsListener implements View.OnClickListener {
    private final AppChooserActivity activity;

    public RequestMoreAppsListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	Analytics.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
	    // The message screen is opened with this single extra, which uses the same string as both
	    // key and value.
	    intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
	    activity.startActivity(intent);
    }
}
