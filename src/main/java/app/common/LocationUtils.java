package app.common;

import android.app.Activity;
import android.content.Context;

import app.network.ui.NetworkConnectionType;
import app.network.ui.NetworkUiState;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Words for the connection a test runs on: the header text and the label a result is saved
 * under (the Wi-Fi name, or the carrier on mobile).
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    public static String describe(Context context, NetworkUiState state) {
        // A null state counts as no connection.
        if (state == null || state.getConnectionType() == NetworkConnectionType.NONE) {
            return context.getString(R.string.no_connection);
        }
        String label = getLocationLabel(context, state);
        // On Wi-Fi, the Wi-Fi label comes first and the network name follows after a space, as in
        // "Wi-Fi Home". An empty name leaves the label alone.
        return state.getConnectionType() == NetworkConnectionType.WIFI
                ? context.getString(R.string.wifi_label) + (label.isEmpty() ? "" : " " + label)
                : label;
    }

    public static String getLocationLabel(Activity activity, NetworkUiState state) {
        // The cast picks the private Context overload. Without it, this call would pick itself
        // again and never end.
        return getLocationLabel((Context) activity, state);
    }

    private static String getLocationLabel(Context context, NetworkUiState state) {
        if (state.getConnectionType() == NetworkConnectionType.WIFI) {
            return state.getWifiSsid();
        }
        // An empty carrier name falls back to the generic mobile label.
        return state.getNetworkName().isEmpty() ? context.getString(R.string.mobile_label) : state.getNetworkName();
    }
}
