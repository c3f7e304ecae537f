package app.sdk.main.common.permission

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process

/** The runtime permissions the SDK's jobs read under; it asks for none. */
class PermissionChecker(private val context: Context) {
    /**
     * Fine location only, so coarse alone gives false here; isLocationAllowed accepts either.
     */
    fun hasLocationPermission() = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasCoarseLocationPermission() = granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasBackgroundLocationPermission() = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /**
     * Never null here; the nullable return type is only in the signature.
     */
    fun hasPhoneStatePermission(): Boolean? = granted(Manifest.permission.READ_PHONE_STATE)

    fun isLocationAllowed() = hasLocationPermission() || hasCoarseLocationPermission()

    fun isLocationGranted(): Boolean? = isLocationAllowed()

    fun isBackgroundGranted() = hasBackgroundLocationPermission()

    /** Null before Android 13, where posting notifications needs no runtime permission. */
    fun isNotificationGranted(): Boolean? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) null else granted(Manifest.permission.POST_NOTIFICATIONS)

    /** Whether the user let the app read the usage statistics. */
    @Suppress("DEPRECATION")
    fun hasUsageAccess() = (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED

    private fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
