package app.config.di

import app.config.CoverageConfigMapper
import app.config.mapper.FirebaseConfigMapper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.dsl.module

object ConfigModule {
    /**
     * Both mappers are single, so one instance of each is shared. Remote Config starts from the
     * app's defaults (res/xml/remote_config_defaults.xml).
     */
    val module = module {
        single { FirebaseConfigMapper() }
        single { CoverageConfigMapper(FirebaseRemoteConfig.getInstance().apply { setDefaultsAsync(R.xml.remote_config_defaults) }, get()) }
    }
}
