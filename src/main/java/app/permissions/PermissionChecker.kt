/*
 * Answers runtime-permission questions through EasyPermissions. The has*Permission methods only
 * check grants against the context, while hasFineLocationAccess and hasPhoneStateAccess also
 * consult the fragment's PermissionHelper and return true outright when deviceSdk reports no
 * runtime permissions. requestFragmentPermissions shows no dialog; it returns the helper's
 * somePermissionDenied result.
 */
package app.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.helper.PermissionHelper

internal class PermissionChecker(
  private val context: Context,
  private val deviceSdk: DeviceSdk
) : RuntimePermissions {
  override fun requestPermissions(fragment: Fragment, vararg perms: String): Boolean {
    return requestFragmentPermissions(fragment, *perms)
  }

  override fun hasPermissions(vararg perms: String): Boolean {
    return EasyPermissions.hasPermissions(context, *perms)
  }

  override fun hasFineLocationAccess(fragment: Fragment): Boolean {
    // Devices without runtime permissions report access without checking anything.
    if (!deviceSdk.supportsRuntimePermissions()) return true
    // Both checks are always evaluated
    val granted = hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val requested = requestFragmentPermissions(fragment, Manifest.permission.ACCESS_FINE_LOCATION)
    return granted || requested
  }

  @SuppressLint("InlinedApi")
  override fun hasBackgroundLocationPermission(): Boolean {
    // Below Android Q background location is not a separate permission, so for example sdkVersion
    // 28 returns true without a check; from Q on the grant itself decides.
    return (!(deviceSdk.sdkVersion >= Build.VERSION_CODES.Q) || (hasPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)))
  }

  override fun hasFineLocationPermission(): Boolean {
    // No SDK gate here, unlike hasPhoneStatePermission.
    return hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
  }

  override fun hasPhoneStateAccess(fragment: Fragment): Boolean {
    if (!deviceSdk.supportsRuntimePermissions()) return true
    // Both checks are always evaluated
    val granted = hasPermissions(Manifest.permission.READ_PHONE_STATE)
    val requested = requestFragmentPermissions(fragment, Manifest.permission.READ_PHONE_STATE)
    return granted || requested
  }

  override fun hasPhoneStatePermission(): Boolean {
    return !deviceSdk.supportsRuntimePermissions() || hasPermissions(Manifest.permission.READ_PHONE_STATE)
  }

  override fun hasLocationPermission(): Boolean {
    // EasyPermissions returns true only if every listed permission is granted, so both coarse and
    // fine are needed.
    return hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
  }

  override fun shouldShowRationale(fragment: Fragment, perm: String): Boolean {
    return PermissionHelper.newInstance(fragment).shouldShowRequestPermissionRationale(perm)
  }

  private fun requestFragmentPermissions(fragment: Fragment, vararg perms: String): Boolean {
    // A fresh helper is built from the fragment on each call.
    return PermissionHelper.newInstance(fragment).somePermissionDenied(*perms)
  }
}
