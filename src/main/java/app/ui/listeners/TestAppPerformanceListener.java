/*
 * Logs the test request and closes the app chooser through finishWithResult, passing true.
 */
package app.ui.listeners;

import android.view.View;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class TestAppPerformanceListener implements View.OnClickListener {
    private final AppChooserActivity activity;

    public TestAppPerformanceListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	Analytics.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
        activity.finishWithResult(true);
    }
}
