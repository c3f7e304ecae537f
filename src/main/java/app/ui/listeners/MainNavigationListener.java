package app.ui.listeners;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Navigation drawer listener; it only holds the activity reference.
 */
public class MainNavigationListener implements NavigationView.a {

    private final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

}
