/*
 * Reads six coverage-tab settings from Firebase Remote Config each time toCoverageConfig() is
 * called, and packs them into a new CoverageConfig. Values come from whatever config is active at
 * that moment.
 */
package app.config

import app.config.mapper.FirebaseConfigMapper
import app.network.coverage.CoverageConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class CoverageConfigMapper(
    private val firebaseRemoteConfig: FirebaseRemoteConfig,
    private val firebaseConfigMapper: FirebaseConfigMapper
) {

    /**
     * Builds the coverage settings from remote config; the map's zooms stay fractional.
     */
    fun toCoverageConfig(): CoverageConfig {
        // Remote Config stores these numbers as doubles, and narrowing to Float keeps fractions,
        // so 14.5 stays 14.5.
        val coverageDefaultZoom = firebaseRemoteConfig.getDouble("coverage_tab_coverage_default_zoom").toFloat()
        val coverageMinZoom = firebaseRemoteConfig.getDouble("coverage_tab_coverage_min_zoom").toFloat()
        val coverageMaxZoom = firebaseRemoteConfig.getDouble("coverage_tab_coverage_max_zoom").toFloat()
        // Boolean lookup: a matching active value wins, then the default, else false
        val coverage5gEnabled = firebaseRemoteConfig.getBoolean("coverage_tab_5g_enabled")
        // toInt() truncates toward zero, so 12.9 becomes rank zoom 12 and -0.5 becomes 0.
        val networkRankMinZoom = firebaseRemoteConfig.getDouble("coverage_tab_network_rank_min_zoom").toInt()
        val networkRankMaxZoom = firebaseRemoteConfig.getDouble("coverage_tab_network_rank_max_zoom").toInt()
        // The arguments are positional, so their order must match the order of CoverageConfig's
        // constructor parameters.
        return CoverageConfig(
            coverageDefaultZoom,
            coverageMinZoom,
            coverageMaxZoom,
            coverage5gEnabled,
            networkRankMinZoom,
            networkRankMaxZoom,
        )
    }
}
