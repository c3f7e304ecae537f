package meteor.test.and.grade.internet.connection.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * After an app update, applies the stored consent again so that the SDK's schedule is restored.
 */
public class AppUpgradedReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        // Each call registers a new receiver instance, so two calls run init twice per update.
        context.registerReceiver(new AppUpgradedReceiver(), new IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. Only a replacement of this app's own package triggers init.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Application.getTracker().init();
        }
    }
}
