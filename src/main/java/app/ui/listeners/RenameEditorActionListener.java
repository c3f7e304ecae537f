/*
 * Ends label editing on the test details screen when the keyboard's Done action fires, then
 * refreshes the map marker for the result and logs the rename.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class RenameEditorActionListener implements TextView.OnEditorActionListener {
    private final TestDetailsActivity activity;

    public RenameEditorActionListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

        if (id == EditorInfo.IME_ACTION_DONE) {
            activity.toggleNameEditing();
            activity.mapHelper.updateMarker(activity.speedTestResult);
            Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");

            // Returning true consumes Done; any other action returns false so the text view's
            // default handling still runs.
            return true;
        }
        return false;
    }
}
