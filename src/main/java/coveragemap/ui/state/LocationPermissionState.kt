/*
 * Three permission levels; the two states past the first also carry whether location is enabled,
 * kept apart from the permission itself.
 */
package coveragemap.ui.state

sealed class LocationPermissionState {
    object LocationPermissionNotGranted : LocationPermissionState()
    data class BackgroundLocationPermissionNotGranted(val isLocationEnabled: Boolean) : LocationPermissionState()
    data class AllLocationPermissionsGranted(val isLocationEnabled: Boolean) : LocationPermissionState()
}
