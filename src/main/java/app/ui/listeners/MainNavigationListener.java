/*
 * Reacts to drawer selections on the main screen. It always closes the drawer first, then acts
 * only for the data-collection item id; any other id is accepted with no further action.
 */
package app.ui.listeners;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Navigation drawer listener: a chosen entry closes the drawer; the data-collection entry opens
 * that setting outside the agreement.
 */
public class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    private final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        activity.drawerLayout.closeDrawers();
        if (item.getItemId() == R.id.nav_data_collection) {
            // The false flag is the launch from outside the agreement; AgreementCallback passes
            // true when it opens the same screen for a result.
            activity.startActivity(SettingsDataCollectionActivity.createIntent(activity, false));
        }
        // Returning true for every item, including those with no action here, tells the navigation
        // view the selection was handled, so it shows the item as selected.
        return true;
    }

}
