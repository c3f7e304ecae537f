package k.c.a.c.config

/** One config: its identity, its global settings and its tasks. */
data class ConfigSnapshot(
    val configHash: String,
    val cohortId: String,
    val metaId: Int,
    val configId: Int,
    val lastModifiedAt: String,
    val settings: ConfigSettings,
    val details: ConfigDetails,
    val version: String = "",
    val configFormatVersion: Int = -1
)
