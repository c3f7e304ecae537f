package k.c.a.c.config

/** Global delays: a task whose tag matches one of [CrossTaskDelay.tasks] waits [CrossTaskDelay.delay] ms after the last run. */
data class CrossTaskDelayConfig(val delays: List<CrossTaskDelay> = emptyList())

/**
 * delay is in ms; tasks holds the tags it applies to.
 */
data class CrossTaskDelay(val tasks: List<String>, val delay: Long)
