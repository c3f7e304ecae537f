/*
 * Assembles a CoverageMapViewModel whose eight constructor arguments each come from one scope.a
 * call made with a class; params are not read. Named arguments tie each value to its parameter, so
 * reordering them changes nothing.
 */
package app.coverage.di

import app.config.CoverageConfigMapper
import app.coverage.state.CoverageRequestMapper
import app.coverage.state.CoverageState
import coveragemap.ui.state.CoverageMapViewModel
import app.location.LocationController
import app.location.api.Converter
import app.network.monitor.LocationSettingsLiveData
import app.permissions.RuntimePermissions

object CoverageMapViewModelFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        // Both mapper arguments ask scope.a for Converter::class, so the string passed through
        // k.b.a.d.a.h0 is the only difference between the request for selectedNetworkTypeMapper
        // and the one for networkTypeRequestMapper.
        return CoverageMapViewModel(
            permissionChecker = scope.a(RuntimePermissions::class, null, null),
            locationController = scope.a(LocationController::class, null, null),
            cityRepository = scope.a(CoverageState::class, null, null),
            selectedNetworkTypeMapper = scope.a(
                Converter::class,
                k.b.a.d.a.h0("selected-network-type-mapper"),
                null
            ),
            networkRepository = scope.a(CoverageRequestMapper::class, null, null),
            networkTypeRequestMapper = scope.a(
                Converter::class,
                k.b.a.d.a.h0("network-type-request-mapper"),
                null
            ),
            locationSettingsLiveData = scope.a(LocationSettingsLiveData::class, null, null),
            coverageConfigMapper = scope.a(CoverageConfigMapper::class, null, null)
        )
    }
}
