/*
 * Singleton wrapper over Firebase Analytics that turns screen views and category, action, label
 * and value events into logged events. init must run first: until it sets the shared instance,
 * every screen view and event is dropped without notice by the null checks.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {

    INSTANCE;

    private static final String TAG = "Analytics";
    private static final String ANALYTICS_PARAM_ACTION = "action";
    private static final String ANALYTICS_PARAM_LABEL = "label";

    private FirebaseAnalytics mFirebaseAnalytics;

    Analytics() { }

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void reportScreenView(Activity activity, String name) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, name, null);
        }
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    /**
     * The event name is the category itself, which is also stored under ITEM_CATEGORY. The label
     * is added only when non-empty and the result only when non-null, widened to long for VALUE.
     * So trackEvent("test", "start") logs event "test" carrying just the category and the action.
     */
    public void trackEvent(String category, String action, String label, Integer result) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(ANALYTICS_PARAM_ACTION, action);
        if (!TextUtils.isEmpty(label)) {
            bundle.putString(ANALYTICS_PARAM_LABEL, label);
        }
        if (result != null) {
            bundle.putLong(FirebaseAnalytics.Param.VALUE, result);
        }
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(category, bundle);
        }
    }
}
