/*
 * A config's tasks, the delays kept between tasks and a call-state flag.
 */
package k.c.a.c.config

data class ConfigDetails(
    val crossTaskDelayConfig: CrossTaskDelayConfig,
    val tasks: List<TaskConfig>,
    val useTelephonyCallState: Boolean
)
