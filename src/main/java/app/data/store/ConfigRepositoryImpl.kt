/*
 * Holds the current config snapshot in memory and mirrors it as JSON in the key-value store under
 * a single key. Construction loads it at once. Stored JSON that parses becomes the snapshot. JSON
 * that fails to parse is logged and removed, and the "back" timestamp is reset to -1, after which
 * the empty default snapshot is used. saveConfig serialises first and updates memory and storage
 * only when the JSON is non-empty, while the other methods read and write flags, the version
 * string and named timestamps in the same store.
 */
package app.data.store

import k.c.a.c.config.ConfigDetails
import k.c.a.c.config.ConfigResponse
import k.c.a.c.config.ConfigSettings
import k.c.a.c.config.ConfigSnapshot
import k.c.a.c.config.CrossTaskDelayConfig
import k.c.a.c.config.ServerList
import k.c.a.c.config.TaskConfig
import task.scheduling.ConfigRepository
import app.core.AppBase
import app.core.storage.keyvalue.KeyValueRepository

/** Persistent config. */
class ConfigRepositoryImpl(private val serviceLocator: AppBase) : ConfigRepository {

    /**
     * Empty snapshot, identical to the fallback in loadConfig; its empty configHash makes
     * isConfigAvailable return false until a real config is loaded or saved.
     */
    private var config: ConfigSnapshot = ConfigSnapshot(
        configHash = "",
        cohortId = "",
        metaId = -1,
        configId = -1,
        lastModifiedAt = "",
        settings = ConfigSettings.getDefault(),
        details = ConfigDetails(
            crossTaskDelayConfig = CrossTaskDelayConfig(),
            tasks = ServerList.emptyServers,
            useTelephonyCallState = true
        )
    )

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this load runs
     * after the default above and replaces it.
     */
    init {
        loadConfig()
    }

    /**
     * Load config from key value storage
     */
    override fun loadConfig() {

        // The null default marks a missing key, which skips parsing and falls through to the empty
        // snapshot.
        val json = getKeyValueStore().getString("sdk_config_json-back", null)

        if (json != null) {
            val response = serviceLocator.configJsonParser().parse(json)

            when (response) {
                is ConfigResponse.ConfigResponseSuccess -> {
                    config = response.config
                    // Returning here skips the reset to the empty snapshot at the end of the
                    // method.
                    return
                }
                is ConfigResponse.ConfigResponseError -> {
                    // The error branch has no return, so after the cleanup below it also ends with
                    // the empty snapshot.
                    serviceLocator.logger().log(
                        "ConfigRepositoryImpl: initialiseConfig()",
                        response.message
                    )

                    // wipe the unparseable config
                    getKeyValueStore().remove("sdk_config_json-back")

                    // reset the "back" timestamp as well
                    getKeyValueStore().putLong("back", -1L)
                }

            }
        }

        // config object not set
        config = ConfigSnapshot(
            configHash = "",
            cohortId = "",
            metaId = -1,
            configId = -1,
            lastModifiedAt = "",
            settings = ConfigSettings.getDefault(),
            details = ConfigDetails(
                crossTaskDelayConfig = CrossTaskDelayConfig(),
                tasks = ServerList.emptyServers,
                useTelephonyCallState = true
            )
        )

    }

    /**
     * Serialising before any assignment means an empty JSON result leaves both the in-memory
     * snapshot and the stored copy unchanged.
     */
    override fun saveConfig(configMapResponse: ConfigResponse.ConfigResponseSuccess) {
        val json = serviceLocator.configJsonParser().toJson(configMapResponse)
        if (json.isNotEmpty()) {
            config = configMapResponse.config
            getKeyValueStore().putString("sdk_config_json-back", json)
        }
    }

    /** Sets the defaults of a fresh install: the version, the enabled flag and an unset "back" time. */
    override fun initialise() {
        setSdkVersion()
        restoreSdkEnabled()
        resetBackValue()
    }

    /** Drops the stored config, so the next load starts from the empty snapshot. */
    override fun clear() {
        getKeyValueStore().remove("sdk_config_json-back")
        // The key was just removed, so this reload takes the null path and sets the empty
        // snapshot.
        loadConfig()
    }

    override fun setSdkEnabled(enabled: Boolean) =
        getKeyValueStore().putBoolean("sdk_enabled", enabled)

    override fun isSdkEnabled() =
        getKeyValueStore().getBoolean("sdk_enabled", true)

    /**
     * Overwrites the stored version on every call, whatever value was there before.
     */
    override fun setSdkVersion() {
        getKeyValueStore().putString(
            "sdk_version",
            "78.5.11"
        )
    }

    override fun resetBackValue() {
        getKeyValueStore().putLong("back", -1L)
    }

    override fun saveTimestamp(type: String, value: Long) {
        getKeyValueStore().putLong(type, value)
    }

    /**
     * A never-saved type also returns -1, the same value resetBackValue writes, so callers cannot
     * tell unset from reset.
     */
    override fun getTimestamp(type: String): Long = getKeyValueStore().getLong(type, -1L)

    override fun isConfigAvailable(): Boolean = config.configHash.isNotEmpty()

    override fun getTask(taskName: String): TaskConfig? {
        // Returns the first task whose name matches, or null when none does.
        return getConfig().details.tasks.find { it.name == taskName }
    }

    override fun hasTask(taskName: String): Boolean {
        return getConfig().details.tasks.any { it.name == taskName }
    }

    /**
     * The copy keeps the hash, ids and details of the current snapshot and changes only settings;
     * it is returned, not stored back into config.
     */
    override fun getConfigForTask(taskName: String?): ConfigSnapshot {
        val tasks = getConfig().details.tasks
        // Find the task with the given name
        val task = tasks.find { it.name == taskName }
        // Copy the config with the task's settings, or the config's own settings if the task is not found
        return config.copy(settings = task?.settings ?: getConfigSettings())
    }

    override fun getConfig() = config

    override fun getConfigDetails() = config.details

    override fun getConfigSettings() = config.settings

    /**
     * Reads the flag with a default of true and writes it back, so afterwards the key exists
     * explicitly; the value of the final isSdkEnabled call is discarded.
     */
    override fun restoreSdkEnabled() {
        val enabled = getKeyValueStore().getBoolean("sdk_enabled", true)
        setSdkEnabled(enabled)
        isSdkEnabled()
    }

    private fun getKeyValueStore(): KeyValueRepository {
        return serviceLocator.keyValueRepository()
    }

}
