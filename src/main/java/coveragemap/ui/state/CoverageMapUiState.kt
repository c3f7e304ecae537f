/*
 * Mutable screen state whose defaults mean no location permission, no known location and no filter
 * settings yet.
 */
package coveragemap.ui.state

import android.location.Location
import coveragemap.ui.model.CoverageMapFilterSettings

data class CoverageMapUiState(
    var locationBannerState: LocationPermissionState = LocationPermissionState.LocationPermissionNotGranted,
    var location: Location? = null,
    var filterSettings: CoverageMapFilterSettings? = null
)
