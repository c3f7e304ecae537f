/*
 * Sends a tap on the test details screen's back control to the activity's own back handling, so it
 * behaves as the back key does.
 */
package app.ui.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class TestDetailsBackListener implements View.OnClickListener {

    private final TestDetailsActivity activity;

    public TestDetailsBackListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
