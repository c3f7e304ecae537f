/*
 * Declares the config store that the task code reads: TaskManager looks tasks up by name, and
 * TaskConfigScheduler lists the configured tasks through getConfig.
 */
package task.scheduling

import k.c.a.c.config.ConfigDetails
import k.c.a.c.config.ConfigResponse
import k.c.a.c.config.ConfigSettings
import k.c.a.c.config.ConfigSnapshot
import k.c.a.c.config.TaskConfig

/** The stored config, the SDK's enabled flag and the last-run times, by tag. */
interface ConfigRepository {
    fun loadConfig()

    fun initialise()

    fun clear()

    fun saveConfig(configMapResponse: ConfigResponse.ConfigResponseSuccess)

    fun setSdkEnabled(enabled: Boolean)

    fun isSdkEnabled(): Boolean

    fun setSdkVersion()

    fun resetBackValue()

    fun saveTimestamp(type: String, value: Long)

    fun getTimestamp(type: String): Long

    fun isConfigAvailable(): Boolean

    /**
     * Returns null when no configured task has that name; TaskManager.schedule then does nothing
     * with the stored task, and runNow builds a one-off config instead.
     */
    fun getTask(taskName: String): TaskConfig?

    fun hasTask(taskName: String): Boolean

    fun getConfigForTask(taskName: String?): ConfigSnapshot

    fun getConfig(): ConfigSnapshot

    fun getConfigDetails(): ConfigDetails

    fun getConfigSettings(): ConfigSettings

    fun restoreSdkEnabled()
}
