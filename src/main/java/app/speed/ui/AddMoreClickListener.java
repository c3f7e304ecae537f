/*
 * Logs an analytics event and opens AppChooserActivity from the owning speed test fragment, using
 * startActivityForResult with request code 0 so the chosen result is delivered back to that
 * fragment.
 */
package app.speed.ui;

import android.content.Intent;
import android.view.View;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AddMoreClickListener implements View.OnClickListener {
    public final SpeedTestFragment owner;

    public AddMoreClickListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_text_button");
        owner.startActivityForResult(new Intent(owner.getContext(), AppChooserActivity.class), 0);
    }
}
