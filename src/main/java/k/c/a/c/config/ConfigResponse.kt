package k.c.a.c.config

/** The result of reading a config. */
sealed class ConfigResponse {
    data class ConfigResponseSuccess(val config: ConfigSnapshot) : ConfigResponse()

    /**
     * A failed read keeps a message and the throwable behind it.
     */
    data class ConfigResponseError(val message: String, val error: Throwable) : ConfigResponse()
}
