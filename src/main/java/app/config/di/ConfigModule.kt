package app.config.di

import app.config.CoverageConfigMapper
import app.config.mapper.FirebaseConfigMapper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.koin.dsl.module

object ConfigModule {
    /**
     * Both mappers are single, so one instance of each is shared.
     */
    val module = module {
        single { FirebaseConfigMapper() }
        single { CoverageConfigMapper(FirebaseRemoteConfig.getInstance(), get()) }
    }
}
