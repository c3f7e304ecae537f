package app.ui.listeners;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Navigation drawer listener: a chosen entry closes the drawer.
 */
public class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    private final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        activity.drawerLayout.closeDrawers();
        return true;
    }

}
