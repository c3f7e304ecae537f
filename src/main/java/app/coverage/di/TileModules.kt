package app.coverage.di

import app.common.Utils
import app.coverage.data.ClientInfo
import app.coverage.data.ClientInfoRepository
import app.coverage.data.CoverageRepository
import app.coverage.domain.AppContext
import app.coverage.domain.SdkAndNetworkInfo
import app.coverage.state.CoverageRequestMapper
import app.coverage.state.CoverageState
import coveragemap.ui.state.CoverageMapViewModel
import app.location.api.Converter
import app.network.monitor.LocationSettingsLiveData
import app.shared.mapper.NetworkTypeRequestMapper
import app.shared.mapper.SelectedNetworkTypeMapper
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object TileModules {
    /**
     * Each single is created once per Koin container and shared by every caller; get() resolves
     * constructor arguments by type, so each type here must have exactly one unqualified binding.
     */
    val module: Module = module {
        single<AppContext> { AppContext(androidContext()) }
        // The SDK's consent version is not in the build yet, so it stays out of the tile params.
        single<ClientInfo> { ClientInfo(Utils.getAppVersionName(androidContext())) }
        single<ClientInfoRepository> { ClientInfoRepository(get()) }
        single<TileUrlFactoryHolder> { TileUrlFactoryHolder(get()) }
        single<CoverageRepository> { CoverageRepository(get()) }
        single<NetworkTileProvider> { NetworkTileProvider(get()) }
        // Both mappers share the Converter type, so they can only be told apart by these names; a
        // get() without the qualifier cannot pick either.
        single<Converter<*, *>>(named("selected-network-type-mapper")) { SelectedNetworkTypeMapper() }
        single<Converter<*, *>>(named("network-type-request-mapper")) { NetworkTypeRequestMapper() }
        single<SdkAndNetworkInfo> { SdkAndNetworkInfo() }
        single<LocationSettingsLiveData> { LocationSettingsLiveData(androidContext()) }
        single<CoverageState> { CoverageState(androidContext()) }
        single<CoverageRequestMapper> { CoverageRequestMapper() }
        // Unlike the singles above, a new view model is built per owner scope.
        viewModel<CoverageMapViewModel> { CoverageMapViewModel(
            get(), get(), get(), get(named("selected-network-type-mapper")), get(), get(named("network-type-request-mapper")), get(), get()
        ) }
    }
}
