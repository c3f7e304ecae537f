/*
 * Answers PermissionPolicy from a PermissionChecker; location and notification treat a null answer
 * as allowed.
 */
package app.permission

import app.core.permission.PermissionPolicy
import app.sdk.main.common.permission.PermissionChecker

class PermissionAdapter(private val permissionChecker: PermissionChecker) : PermissionPolicy {
  override fun isLocationAllowed() = permissionChecker.isLocationGranted() ?: true

  override fun isBackgroundAllowed(): Boolean {
    // Background has no null fallback here.
    return permissionChecker.isBackgroundGranted()
  }

  override fun isNotificationAllowed() = permissionChecker.isNotificationGranted() ?: true

}
