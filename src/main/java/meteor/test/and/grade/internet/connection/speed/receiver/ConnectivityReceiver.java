/*
 * Turns each connectivity broadcast into a yes/no connected answer for the one
 * NetworkStateListener given at construction. onReceive asks ConnectivityManager for the active
 * network, and a missing manager or no active network counts as disconnected.
 */
package meteor.test.and.grade.internet.connection.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import meteor.test.and.grade.internet.connection.speed.callback.NetworkStateListener;

/**
 * Tells its listener, on each connectivity broadcast, whether the device is now connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final NetworkStateListener listener;

    public ConnectivityReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager yields null info, so the next line reports false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        listener.onConnectivityChange(info != null && info.isConnected());
    }
}
