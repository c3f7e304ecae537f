package coveragemap.ui.state

import android.Manifest
import android.content.Context
import android.location.Location
import app.config.CoverageConfigMapper
import app.coverage.state.CoverageRequestMapper
import app.coverage.state.CoverageState
import app.location.LocationController
import app.location.LocationListener
import app.location.api.Converter
import app.location.listener.BaseViewModel
import app.network.monitor.LocationSettingsLiveData
import app.permissions.RuntimePermissions
import coveragemap.ui.model.CoverageMapFilterSettings
import coveragemap.ui.model.NetworkQueryParams
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import timber.log.Timber

/**
 * The coverage map's state: the location permissions and fixes, and the network filter that the
 * tiles are drawn for. States go out as CoverageMapAction, one-off effects as CoverageMapEffect.
 * The cities come from cityRepository and the operators in view from networkRepository.
 */
class CoverageMapViewModel(
    private val permissionChecker: RuntimePermissions,
    private val locationController: LocationController,
    val cityRepository: CoverageState,
    private val selectedNetworkTypeMapper: Converter<CoverageMapFilterSettings, String>,
    val networkRepository: CoverageRequestMapper,
    val networkTypeRequestMapper: Converter<CoverageMapFilterSettings, List<String>>,
    val locationSettingsLiveData: LocationSettingsLiveData,
    private val coverageConfigMapper: CoverageConfigMapper
) : BaseViewModel<CoverageMapAction, CoverageMapEffect>() {

    val uiState = CoverageMapUiState()
    /**
     * Starts with 2G/3G and 4G shown and operator 0, all operators.
     */
    val filterSettings = CoverageMapFilterSettings(true, true, false, false, 0, "", "")
    // The operators in view; the filter dialog offers them.
    val networks: MutableList<OperatorNetwork> = ArrayList()
    var pendingRefresh = false
    var isPaused = false
    // Loads run here and report back on the main thread; a failed load is logged and changes nothing.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, error ->
        Timber.w(error, "coverage load failed")
    })

    /**
     * A null fix is ignored, and the last location stays in uiState.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            uiState.location = location ?: return
            postState(CoverageMapAction.UiState(uiState))
        }

        override fun onError(errorMessage: String?) {}
    }

    override fun initialize(context: Context) {
        // The operator list always offers id 0, all operators, which the filter starts on.
        if (networks.none { it.id == 0 }) networks.add(0, OperatorNetwork(0, context.getString(R.string.coverage_all_operators), ""))
        // Only operator 0 gets its name here; any other id keeps the name it has.
        if (filterSettings.networkId == 0) filterSettings.operatorName = networks.first { it.id == 0 }.name
        filterSettings.networkType = selectedNetworkTypeMapper.apply(filterSettings)
        uiState.filterSettings = filterSettings
        locationController.addListener(locationListener)
        // The listener is added before the permission check is asked for, so a fix that follows is
        // heard.
        postAction(CoverageMapEffect.CheckLocationPermission)
    }

    // FusedLocationSource's stopLocationUpdates() removes the updates and requestLocation() asks for a fresh fix.
    override fun onViewDestroyed() {
        // The listener added in initialize stays added.
        locationController.stopLocationUpdates()
    }

    override fun onCleared() {
        // Loads still running are cancelled and post nothing.
        scope.cancel()
    }

    fun locationPermissionState(): LocationPermissionState {
        val isLocationEnabled = locationSettingsLiveData.isEnabled()
        return when {
            // Without the foreground permissions, the background one is not checked.
            !permissionChecker.hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) ->
                LocationPermissionState.LocationPermissionNotGranted
            !permissionChecker.hasBackgroundLocationPermission() ->
                LocationPermissionState.BackgroundLocationPermissionNotGranted(isLocationEnabled)
            else -> LocationPermissionState.AllLocationPermissionsGranted(isLocationEnabled)
        }
    }

    /**
     * Starts the location fixes and shows the current filter again.
     */
    fun refresh() {
        pendingRefresh = false
        locationController.requestLocation()
        updateFilters()
    }

    fun onChangeFilterClicked() {
        // The dialog gets a copy of the list, so later changes to networks do not alter it.
        postAction(CoverageMapEffect.ShowNetworkFilter(filterSettings, ArrayList(networks)))
    }

    fun onOperatorSelected(settings: CoverageMapFilterSettings, operator: OperatorNetwork) {
        // updateFilters reads filterSettings, so the change only shows when settings is that same
        // object.
        settings.networkId = operator.id
        settings.operatorName = operator.name
        updateFilters()
    }

    /**
     * Type 0 is 2G/3G, 1 is 4G and 2 is 5G (offered when remote config enables it). The last
     * type cannot be unchecked: the screen is told with NoNetworkTypeSelected and the filter stays.
     */
    fun onNetworkTypeChecked(settings: CoverageMapFilterSettings, type: Int, checked: Boolean) {
        when (type) {
            0 -> settings.include2G3G = checked
            1 -> settings.include4G = checked
            2 -> settings.include5G = checked
        }
        // When this uncheck leaves no type, the one just unchecked is checked again, e.g. 2G/3G
        // unchecked while 4G and 5G are already off.
        if (!settings.include2G3G && !settings.include4G && !settings.include5G) {
            when (type) {
                0 -> settings.include2G3G = true
                1 -> settings.include4G = true
                else -> settings.include5G = true
            }
            postState(CoverageMapAction.NoNetworkTypeSelected)
        }
        updateFilters()
    }

    fun updateFilters() {
        // The operator's name follows its id, also when a vanished operator was reset to 0.
        networks.firstOrNull { it.id == filterSettings.networkId }?.let { filterSettings.operatorName = it.name }
        filterSettings.networkType = selectedNetworkTypeMapper.apply(filterSettings)
        // The same filterSettings object is posted every time, not a copy.
        postState(CoverageMapAction.UpdateFilterSelected(filterSettings))
    }

    fun onAction(action: CoverageMapAction) = postState(action)

    fun loadCities() {
        // Runs in scope on the main thread; a failure is only logged.
        scope.launch { LoadCitiesLambda(this@CoverageMapViewModel)() }
    }

    fun refreshNetworks(params: NetworkQueryParams) {
        scope.launch { RefreshNetworksLambda(this@CoverageMapViewModel, params)() }
    }
}
