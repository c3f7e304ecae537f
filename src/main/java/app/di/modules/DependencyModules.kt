package app.di.modules

import app.consent.ConsentHandler
import app.consent.ConsentManager
import app.location.FusedLocationSource
import app.location.LocationController
import app.permissions.DeviceSdk
import app.permissions.PermissionChecker
import app.permissions.RuntimePermissions
import app.preferences.AppPreferences
import app.speed.ui.SpeedTestRepository
import com.google.android.gms.location.LocationServices
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.speedtest.model.performance.PerformanceConfigLoader
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app's own bindings: the consent handler behind Application.getTracker and the performance
 * config behind Application.getTestRepository; the saved results, permissions and location the
 * results map and the coverage map ask for. Each asker gets its own location source, as a source
 * keeps one listener.
 */
object DependencyModules {
    val appModule = module {
        // single: one instance for the app's lifetime, shared by every consumer.
        single<ConsentHandler> { ConsentManager(androidContext(), AppPreferences.getInstance()) }
        single { PerformanceConfigLoader(androidContext()) }
        single { SpeedTestRepository(SpeedTestDatabase.getInstance(androidContext()).speedTestDao()) }
        single<RuntimePermissions> { PermissionChecker(androidContext(), DeviceSdk()) }
        // factory, not single: each injection gets a new FusedLocationSource, so no two askers
        // share one listener slot.
        factory<LocationController> {
            FusedLocationSource(LocationServices.getFusedLocationProviderClient(androidContext()), get())
        }
    }
}
