package app.sdk.core.engine.config

/** The video item a test plays, with its duration and timeouts in ms. */
data class VideoTestConfig(
    val maxDuration: Long,
    val weight: Int,
    val id: String,
    val resource: String,
    val iteration: Int,
    val minInitTimeout: Long,
    val maxInitTimeout: Long,
    val minStallTimeout: Long,
    val maxStallTimeout: Long,
    val defaultQuality: String
)
