/*
 * Besides the Fragment-taking methods, the no-argument checks let code without a Fragment gate its
 * reads: NetworkStateLiveData calls hasFineLocationPermission before reading the Wi-Fi name and
 * hasPhoneStatePermission before reading the radio type.
 */
package app.permissions

import androidx.fragment.app.Fragment

/**
 * Checks and requests the app's runtime permissions; implemented by PermissionChecker.
 */
interface RuntimePermissions {
    fun requestPermissions(fragment: Fragment, vararg perms: String): Boolean
    fun hasPermissions(vararg perms: String): Boolean
    fun hasFineLocationAccess(fragment: Fragment): Boolean
    fun hasBackgroundLocationPermission(): Boolean
    fun hasFineLocationPermission(): Boolean
    fun hasPhoneStateAccess(fragment: Fragment): Boolean
    fun hasPhoneStatePermission(): Boolean
    fun hasLocationPermission(): Boolean
    fun shouldShowRationale(fragment: Fragment, perm: String): Boolean
}
