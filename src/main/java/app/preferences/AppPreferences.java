package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Minimal form for the SDK branch: only what ConsentManager uses. The lead's fuller class replaces it.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences sharedPreferences() {
        return preferences;
    }

    /** This branch holds no further gate on data collection than the user's stored agreement. */
    public boolean isDataCollectionAllowed(Context context) {
        return true;
    }
}
