package app.di.modules

import app.consent.ConsentHandler
import app.consent.ConsentManager
import app.location.FusedLocationSource
import app.location.LocationController
import app.permissions.DeviceSdk
import app.permissions.PermissionChecker
import app.permissions.PermissionChecker2
import app.preferences.AppPreferences
import app.speedtest.model.performance.PerformanceConfigLoader
import com.google.android.gms.location.LocationServices
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app's own bindings: the consent handler behind Application.getTracker and the performance
 * config behind Application.getTestRepository; the permission checks and, for each screen that
 * asks, its own location source.
 */
object DependencyModules {
    val appModule = module {
        single<ConsentHandler> { ConsentManager(androidContext(), AppPreferences.getInstance()) }
        single { PerformanceConfigLoader(androidContext()) }
        single<PermissionChecker2> { PermissionChecker(androidContext(), DeviceSdk()) }
        factory<LocationController> {
            FusedLocationSource(LocationServices.getFusedLocationProviderClient(androidContext()), get())
        }
    }
}
