package app.di.modules

import app.consent.ConsentHandler
import app.consent.ConsentManager
import app.preferences.AppPreferences
import app.speedtest.model.performance.PerformanceConfigLoader
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app's own bindings: the consent handler behind Application.getTracker and the performance
 * config behind Application.getTestRepository.
 */
object DependencyModules {
    val appModule = module {
        single<ConsentHandler> { ConsentManager(androidContext(), AppPreferences.getInstance()) }
        single { PerformanceConfigLoader(androidContext()) }
    }
}
