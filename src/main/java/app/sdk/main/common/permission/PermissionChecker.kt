package app.sdk.main.common.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The runtime permissions the SDK's jobs read under; it asks for none. */
class PermissionChecker(private val context: Context) {
    fun hasLocationPermission() = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasCoarseLocationPermission() = granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasBackgroundLocationPermission() = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    fun hasPhoneStatePermission(): Boolean? = granted(Manifest.permission.READ_PHONE_STATE)

    private fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
