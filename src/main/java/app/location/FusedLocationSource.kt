package app.location

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import app.permissions.PermissionChecker2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import k.b.a.c.g.a
import k.b.a.c.g.b
import k.b.a.c.k.i

/**
 * Wraps a fused location client and forwards results or error messages to a single listener.
 */
class FusedLocationSource(
    private val fusedLocationClient: a,
    private val permissionChecker: PermissionChecker2
) : LocationController {

    private var listener: LocationListener? = null

    override fun start() {
        fusedLocationClient.d(locationCallback)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    override fun addListener(listener: LocationListener) {
        this.listener = listener
    }

    /**
     * Without the permission no request is made and the listener gets an error message instead.
     */
    @SuppressLint("MissingPermission")
    override fun stop() {
        if (permissionChecker.b()) {
            fusedLocationClient.c().b(object : k.b.a.c.k.d<Location> {
                override fun a(task: i<Location>) {
                    // A successful task delivers its location, which may be null; a failed one
                    // forwards only the exception message.
                    if (task.m()) {
                        listener?.onLocationChanged(task.j())
                    } else {
                        listener?.onError(task.i()?.message)
                    }
                }

            })
        } else {
            listener?.onError("Fine location permission not granted.")
        }
    }

    /**
     * Calls stop() first, then, with permission, requests high-accuracy updates with 1 passed to
     * s, delivered on the main looper.
     */
    @SuppressLint("MissingPermission")
    override fun release() {
        stop()

        if (permissionChecker.b()) {
            val mLocationRequest = LocationRequest()
            mLocationRequest.t(LocationRequest.PRIORITY_HIGH_ACCURACY)

            mLocationRequest.s(1)

            fusedLocationClient.e(mLocationRequest, locationCallback, Looper.getMainLooper())
        } else {
            listener?.onError("Fine location permission not granted.")
        }
    }

    /**
     * Passes the result's location on, or null when the result itself is null.
     */
    private val locationCallback = object : b() {
        override fun a(locationResult: LocationResult?) {
            val message = "onLocationResult: " + locationResult
            listener?.onLocationChanged(locationResult?.s())
        }
    }
}
