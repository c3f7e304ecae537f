package task.scheduling

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import app.sdk.core.domain.config.LocationResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The device's location from the platform's providers; without location permission there is none. */
class LocationRepository(private val context: Context) {

    /**
     * Looked up on each use; null when the service is absent.
     */
    private val locationManager: LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /** The newest fix any provider holds. */
    @SuppressLint("MissingPermission")
    fun lastLocation(): LocationResult {
        val manager = locationManager ?: return LocationResult()
        return try {
            // Takes the newest fix by time across enabled providers; with none, an empty
            // LocationResult.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }?.toResult() ?: LocationResult()
        } catch (e: SecurityException) {
            LocationResult()
        }
    }

    /** Asks the providers for a fresh fix, waiting up to timeoutMs; the last fix when none comes. */
    @SuppressLint("MissingPermission")
    fun requestLocation(timeoutMs: Long): LocationResult {
        val manager = locationManager
        // getCurrentLocation with an executor needs Android 11 (R); older versions get the last
        // known fix.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return lastLocation()
        val providers = try {
            manager.getProviders(true)
        } catch (e: SecurityException) {
            return LocationResult()
        }
        var fresh: Location? = null
        // One count per provider, and each callback counts down once, fix or not. With no
        // providers the wait returns at once.
        val latch = CountDownLatch(providers.size)
        val executor = Executors.newSingleThreadExecutor()
        val requests = providers.map { CancellationSignal() }
        try {
            providers.forEachIndexed { i, provider ->
                manager.getCurrentLocation(provider, requests[i], executor) { location ->
                    synchronized(latch) { if (location != null && location.time > (fresh?.time ?: 0L)) fresh = location }
                    latch.countDown()
                }
            }
            // Returns once every provider answered or timeoutMs passed; the result is read either
            // way.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: SecurityException) {
            return LocationResult()
        } finally {
            // The requests still pending end with the wait, so a later fix reaches no stopped executor.
            requests.forEach { it.cancel() }
            executor.shutdown()
        }
        // Read under the lock the callbacks write under; with no fresh fix it falls back to
        // lastLocation().
        return synchronized(latch) { fresh }?.toResult() ?: lastLocation()
    }

    private fun Location.toResult() = LocationResult(latitude, longitude, accuracy, time, provider ?: "")
}
