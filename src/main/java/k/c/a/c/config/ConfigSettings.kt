package k.c.a.c.config

/** Settings are kept as the JSON object text that the config carries. */
data class ConfigSettings(val json: String) {
    companion object {
        @JvmStatic
        fun getDefault() = ConfigSettings("{}")
    }
}
