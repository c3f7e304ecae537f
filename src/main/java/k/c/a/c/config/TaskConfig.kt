package k.c.a.c.config

/** One configured task; [settings] override the config's settings for its jobs. */
data class TaskConfig(
    val id: String,
    val name: String,
    val scheduleConfig: ScheduleConfig,
    val jobNames: List<String>,
    val startTriggers: List<String>,
    val stopTriggers: List<String>,
    val isExclusive: Boolean,
    val isRetryable: Boolean,
    val tag: String,
    val settings: ConfigSettings?
)
