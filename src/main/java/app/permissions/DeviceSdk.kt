package app.permissions

import android.os.Build

/**
 * The Android version the app runs on, for the permission checks.
 */
class DeviceSdk(val sdkVersion: Int = Build.VERSION.SDK_INT) {
    /** Permissions are asked for at run time from Android 6 on. */
    fun supportsRuntimePermissions(): Boolean = sdkVersion >= Build.VERSION_CODES.M
}
