package app.core

import android.location.LocationListener
import android.location.LocationManager
import java.util.concurrent.CopyOnWriteArrayList

/** The location updates the SDK asked for in the background; [stop] ends them all. */
class BackgroundLocator(private val locationManager: LocationManager) {
    val listeners = CopyOnWriteArrayList<LocationListener>()

    fun stop() {
        // Removes every listener from the manager first, because clearing the list alone would
        // leave updates running.
        listeners.forEach { locationManager.removeUpdates(it) }
        listeners.clear()
    }
}
