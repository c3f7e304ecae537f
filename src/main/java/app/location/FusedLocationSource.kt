/*
 * Puts a fused location client behind LocationController and forwards results to the registered
 * LocationListener. Both request paths check fine-location permission before they touch the
 * client, and report a missing permission through onError. A cached fix arrives through a task
 * completion listener, and live fixes come through the shared locationCallback, which
 * stopLocationUpdates removes. addListener should come before any request, because results that
 * reach a null listener are dropped.
 */
package app.location

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import app.permissions.RuntimePermissions
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class FusedLocationSource(
    private val fusedLocationClient: FusedLocationProviderClient,
    private val permissionChecker: RuntimePermissions
) : LocationController {

    /**
     * Only one listener is held, so a later addListener replaces the earlier one.
     */
    private var listener: LocationListener? = null

    override fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun addListener(listener: LocationListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun requestLastLocation() {
        if (permissionChecker.hasFineLocationPermission()) {
            fusedLocationClient.lastLocation.addOnCompleteListener(object : OnCompleteListener<Location> {
                override fun onComplete(task: Task<Location>) {
                    if (task.isSuccessful) {
                        // task.result is null when no fix is cached, and that null is passed on as
                        // it is.
                        listener?.onLocationChanged(task.result)
                    } else {
                        // The exception or its message may be null, so onError can receive null.
                        listener?.onError(task.exception?.message)
                    }
                }

            })
        } else {
            listener?.onError("Fine location permission not granted.")
        }
    }

    /**
     * Calls requestLastLocation() first, then, with permission, requests one high-accuracy update
     * (setNumUpdates(1)), delivered on the main looper. Callers ask for a fix through this and
     * remove the request with stopLocationUpdates() when their view goes.
     */
    @SuppressLint("MissingPermission")
    override fun requestLocation() {
        // Because of this call, a missing permission makes onError fire twice: once inside
        // requestLastLocation and once in the else branch below.
        requestLastLocation()

        if (permissionChecker.hasFineLocationPermission()) {
            val mLocationRequest = LocationRequest()
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

            mLocationRequest.setNumUpdates(1)

            fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper())
        } else {
            listener?.onError("Fine location permission not granted.")
        }
    }

    /**
     * The property is set at construction, before any request runs. Updates are removed by passing
     * this same instance, so it must not be replaced.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // lastLocation is the newest location in the batch, and a null result is forwarded as
            // null.
            listener?.onLocationChanged(locationResult?.lastLocation)
        }
    }
}
