/*
 * Decides what the main screen does when its tip callback fires. On first use it sets up and
 * schedules the welcome dialog. With auto start on, it starts a test on the speed test tab while
 * the state is ready. Otherwise it may schedule a hint to run a test. It shares the speedTestView
 * DataHelper with the other main screen dialogs, and uses the activity's running flag so the
 * welcome dialog is posted at most once while that flag stays set.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.DialogCallback;
import app.monster.DataHelper;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class WelcomeTipDialog implements DialogCallback {

    private final MainActivity activity;

    public WelcomeTipDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showTip() {
        if (activity.speedTestView == null) {
            activity.speedTestView = new DataHelper(activity.dialogManager);
        }
        // A display state of SHOWN makes this return early, so none of the branches below run.
        if (activity.speedTestView.displayState == DataHelper.SHOWN) {
            return;
        }
        // The welcome flag is false until Got it is pressed, so a fresh install takes this branch.
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)) {
            activity.speedTestView.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                    AppPreferences.getInstance().markShown("pref_monster_dialog_welcome");
                    // After Got it, a test starts only if the speed test tab, index 0, is current;
                    // pressing it on another tab starts nothing.
                    if (activity.speedTestFragment != null
                                    && activity.currentTab == 0) {
                            activity.speedTestFragment.startTestWhenReady();
                        }
                        }
                    });
            // getAndSet sets running and returns its old value in one atomic step, so only the
            // first call posts the dialog. Later calls still set the button listener above again.
            if (!activity.running.getAndSet(true)) {
                activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The welcome dialog appears two seconds after the call that
                                // posted it.
                                activity.speedTestView.show(activity
                                        .getString(R.string.monster_dialog_title_presentation),
                                        activity.getString(
                                                R.string.monster_dialog_message_presentation),
                                        0);
                            }
                        }, 2000);
            }
        } else if (AppPreferences.getInstance().isAutoStartEnabled()) {
            // Auto start runs only on the speed test tab and only before a test has run, so a
            // return to the screen after a test does not start another.
            if (activity.speedTestFragment != null
                    && activity.currentTab == 0
                    && activity.testState == MainActivity.TestState.READY) {
                activity.speedTestFragment.startTestWhenReady();
            }
        } else if (!AppPreferences.getInstance().isAutoStartEnabled()
                && !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
            // Reached only with auto start off and the run-test hint not yet marked shown. After
            // 500 milliseconds the READY state is checked again, so a test started in the meantime
            // keeps the hint from showing.
            activity.handler.postDelayed(new Runnable() {
                        @Override
                public void run() {
                    if (activity.testState == MainActivity.TestState.READY) {
                        activity.dialogManager.showRunSpeedTestHint();
                        }
                    }
                }, 500);
        }
    }
}
