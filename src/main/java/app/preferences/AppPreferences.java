package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The app's settings and one-time flags, kept in the default shared preferences.
 */
public class AppPreferences {

    public enum Theme {
        NORMAL(0), COLOR_BLIND_RED(1);

        private final int value;

        Theme(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A stored number that matches no theme, for example 5, loads as NORMAL instead of
         * failing.
         */
        public static Theme getSelectedThemeFromValue(int value) {
            for (Theme theme : values()) {
                if (theme.value == value) {
                    return theme;
                }
            }
            return NORMAL;
        }
    }

    /** The results that the map shows; the value is stored under "pref_map_filter". */
    public enum FilterType {
        /**
         * These numbers are what gets saved, so changing one makes stored choices read as a
         * different filter.
         */
        ALL(0), BEST(1), WORST(2);

        private final int value;

        FilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        // This is the file that PreferenceManager.getDefaultSharedPreferences uses, so settings
        // screens and this class see the same values.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance() {
        // One instance per application.
        if (instance == null || instance.context != Application.getContext()) {
            instance = new AppPreferences(Application.getContext());
        }
        return instance;
    }

    /**
     * The same shared object this class writes through, so edits made with it show up in every
     * getter here.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Records that a one-time tip was shown. */
    public void markShown(String key) {
        // apply() updates memory at once and writes to disk later, so an immediate read already
        // sees true.
        preferences.edit().putBoolean(key, true).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public FilterType getFilterType() {
        int value = preferences.getInt("pref_map_filter", FilterType.ALL.getValue());
        for (FilterType type : FilterType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // A stored value that matches no filter shows all results.
        return FilterType.ALL;
    }

    public boolean isAutoStartEnabled() {
        return preferences.getBoolean("pref_auto_start", false);
    }

    public boolean isProEnabled() {
        return preferences.getBoolean("pref_pro_enabled", false);
    }

    public boolean isRatingEnabled() {
        // Unlike auto start, pro and drawer, this defaults to true until the user stores a choice.
        return preferences.getBoolean("pref_rating_enabled", true);
    }

    public void setMonsterEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_monster_enabled", enabled).apply();
    }

    /** The mascot shows, and gives its tips by itself, until the user turns it off. */
    public boolean isMonsterEnabled() {
        return preferences.getBoolean("pref_monster_enabled", true);
    }

    /** Tips may open their extra content (a legend, a checkbox) below the message. */
    public boolean isDialogExtensionEnabled() {
        return preferences.getBoolean("pref_dialog_extension_enabled", true);
    }

    public boolean isSwipeEnabled() {
        return preferences.getBoolean("pref_swipe_enabled", true);
    }

    public boolean isDrawerEnabled() {
        return preferences.getBoolean("pref_drawer_enabled", false);
    }

    /** Data collection is the user's choice alone; nothing on the device rules it out. */
    public boolean isDataCollectionAllowed(Context context) {
        return true;
    }
}
