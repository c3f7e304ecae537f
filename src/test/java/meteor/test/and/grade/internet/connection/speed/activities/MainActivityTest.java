package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher leads straight on to the main screen once the agreement and terms are stored. */
    private static MainActivity openFromTheLauncher() {
        // apply updates the in-memory preferences at once, so the screens built below already see
        // both flags.
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_agreement_accepted", true).putBoolean("pref_terms_accepted", true).apply();
        // With the agreement stored, the agreement screen goes straight on to the welcome screen.
        Intent welcome = shadowOf(Robolectric.buildActivity(AgreementActivity.class).setup().get()).getNextStartedActivity();
        // With the terms stored too, the welcome screen goes straight on to the main screen.
        Intent main = shadowOf(Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        // Lets the pager and its fragments settle before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainScreenOpensWithItsToolbarDrawerAndFourTabsThatFollowThePager() {
        MainActivity activity = openFromTheLauncher();
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.mainActivityToolbar)).getTitle());
        assertNotNull(activity.findViewById(R.id.navigationView));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // Order 1, 2, 3, then back to 0, so every select changes the tab, the return to the first
        // one included.
        for (int i : new int[]{1, 2, 3, 0}) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, activity.viewPager.getCurrentItem());
            assertEquals(i, activity.currentTab);
        }
        // The other direction: moving the pager selects the matching tab.
        activity.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs.getSelectedTabPosition());
        // Every tab has been visited by now, so all four fragments have views.
        assertNotNull(activity.speedTestFragment.getView());
        assertNotNull(activity.getMapFragment().getView());
        assertNotNull(activity.getCoverageFragment().getView());
        assertNotNull(activity.getHistoryFragment().getView());
    }

    @Test
    public void mascotShowsTheTipOfTheCurrentTabAndItsCloseTurnsItOff() {
        MainActivity activity = openFromTheLauncher();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // In tab order: entry i is the tip title for tab i.
        int[] titles = {R.string.monster_dialog_title_speedtest, R.string.monster_dialog_map_title,
                R.string.monster_dialog_coveragetab_title, R.string.monster_dialog_history_title};
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping the mascot shows the tip for the current tab.
            activity.findViewById(R.id.monsterImage).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(titles[i]), ((TextView) activity.findViewById(R.id.monsterTitle)).getText().toString());
        }
        activity.findViewById(R.id.monsterClose).performClick();
        // Closing turns the mascot off in the preferences and hides its view.
        assertFalse(AppPreferences.getInstance().isMonsterEnabled());
        assertEquals(View.GONE, activity.dialogManager.view.getVisibility());
    }

    @Test
    public void autoStartOnAFreshMainScreenLeadsToTheTestStart() {
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_monster_dialog_welcome", true).putBoolean("pref_auto_start", true).apply();
        MainActivity activity = openFromTheLauncher();
        // Before any test the start asks for the permissions the test needs.
        assertEquals(activity.getString(R.string.speed_test_dialog_message_text), ((TextView) activity.findViewById(R.id.monsterMessage)).getText().toString());
    }

    @Test
    public void aConnectivityChangeReachesTheActivity() {
        MainActivity activity = openFromTheLauncher();
        // Robolectric's default active network reads as CONNECTED.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.ConnectionState.CONNECTED, activity.getConnectionState());
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // No active network info at all reads as DISCONNECTED.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.ConnectionState.DISCONNECTED, activity.getConnectionState());
    }
}
