/*
 * A broadcast receiver is registered only between onActive and onInactive, and each
 * providers-changed broadcast it gets publishes a new LocationSettings built from isEnabled;
 * LiveData calls these two hooks in pairs, which keeps register and unregister balanced.
 */
package app.network.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import app.location.settings.LocationSettings

/**
 * Tells whether the device's location services are on, and while observed, each time they change.
 */
class LocationSettingsLiveData(private val context: Context) : LiveData<LocationSettings>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = LocationSettings(isEnabled())
        }
    }

    fun isEnabled(): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        // The state is read once at activation because changes made while nothing observed sent no
        // broadcast to the unregistered receiver.
        value = LocationSettings(isEnabled())
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
