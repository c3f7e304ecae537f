package app.config

import app.config.mapper.FirebaseConfigMapper
import app.network.coverage.CoverageConfig
import k.b.b.v.g
import k.b.b.v.q.m_2
import k.b.b.v.q.p_2

class CoverageConfigMapper(
    private val firebaseRemoteConfig: g,
    private val firebaseConfigMapper: FirebaseConfigMapper
) {

    /**
     * Builds the coverage settings from remote config; zoom values are converted to Int.
     */
    fun toCoverageConfig(): CoverageConfig {
        // Every remote config value, taken from the active values first and the defaults second
        val parameterHandler = firebaseRemoteConfig.g
        // Keys from both active and default values, so a key set in only one of them still appears
        // once.
        val keys = HashSet<String>()
        keys.addAll(m_2.c(parameterHandler.e_3))
        keys.addAll(m_2.c(parameterHandler.f))
        val configMap = HashMap<String, p_2>()
        for (key in keys) {
            val activeValue = m_2.e(parameterHandler.e_3, key)
            // Source code 2 marks an active value, 1 a default, 0 a missing key with an empty
            // string.
            val value = if (activeValue != null) {
                parameterHandler.a(key, m_2.b(parameterHandler.e_3))
                p_2(activeValue, 2)
            } else {
                val defaultValue = m_2.e(parameterHandler.f, key)
                if (defaultValue != null) {
                    p_2(defaultValue, 1)
                } else {
                    m_2.f(key, "FirebaseRemoteConfigValue")
                    p_2("", 0)
                }
            }
            configMap[key] = value
        }
        val message = "mapToCoverageConfig $configMap"
        val coverageDefaultZoom = firebaseRemoteConfig.a("coverage_tab_coverage_default_zoom").toInt()
        val coverageMinZoom = firebaseRemoteConfig.a("coverage_tab_coverage_min_zoom").toInt()
        val coverageMaxZoom = firebaseRemoteConfig.a("coverage_tab_coverage_max_zoom").toInt()
        // Boolean lookup: a matching active value wins, then the default, else false
        val coverage5gEnabled = run {
            val activeValue = m_2.e(parameterHandler.e_3, "coverage_tab_5g_enabled")
            if (activeValue != null) {
                if (m_2.a.matcher(activeValue).matches()) {
                    parameterHandler.a("coverage_tab_5g_enabled", m_2.b(parameterHandler.e_3))
                    return@run true
                }
                if (m_2.b.matcher(activeValue).matches()) {
                    parameterHandler.a("coverage_tab_5g_enabled", m_2.b(parameterHandler.e_3))
                    return@run false
                }
            }
            val defaultValue = m_2.e(parameterHandler.f, "coverage_tab_5g_enabled")
            if (defaultValue != null) {
                if (m_2.a.matcher(defaultValue).matches()) {
                    true
                } else {
                    // A default that matches neither pattern is reported and read as false.
                    if (!m_2.b.matcher(defaultValue).matches()) {
                        m_2.f("coverage_tab_5g_enabled", "Boolean")
                    }
                    false
                }
            } else {
                m_2.f("coverage_tab_5g_enabled", "Boolean")
                false
            }
        }
        val networkRankMinZoom = firebaseRemoteConfig.a("coverage_tab_network_rank_min_zoom").toInt()
        val networkRankMaxZoom = firebaseRemoteConfig.a("coverage_tab_network_rank_max_zoom").toInt()
        return CoverageConfig(
            coverageDefaultZoom = coverageDefaultZoom,
            coverageMinZoom = coverageMinZoom,
            coverageMaxZoom = coverageMaxZoom,
            coverage5gEnabled = coverage5gEnabled,
            networkRankMinZoom = networkRankMinZoom,
            networkRankMaxZoom = networkRankMaxZoom,
        )
    }
}
