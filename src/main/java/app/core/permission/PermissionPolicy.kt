/*
 * Declares the three permission checks the core layer asks about.
 */
package app.core.permission

interface PermissionPolicy {
  fun isLocationAllowed(): Boolean

  fun isBackgroundAllowed(): Boolean
  fun isNotificationAllowed(): Boolean
}
