/*
 * Sealed set of actions handed to the view model's onAction; LoadCitiesLambda, for one, sends
 * UpdateCitiesList with the cities it loaded from the repository.
 */
package coveragemap.ui.state

import app.location.listener.LocationEventMarker
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.City
import coveragemap.ui.model.CoverageMapFilterSettings

sealed class CoverageMapAction : LocationEventMarker {
    object NoNetworkTypeSelected : CoverageMapAction()
    data class UiState(val state: CoverageMapUiState) : CoverageMapAction()
    data class UpdateFilterSelected(val filterSettings: CoverageMapFilterSettings) : CoverageMapAction()
    data class UpdateCitiesList(val cityList: ArrayList<City>) : CoverageMapAction()
    data class CitySelectedState(val city: City) : CoverageMapAction()
}
