/*
 * Keeps the stored task config current by merging a parsed config JSON with the tasks bundled in
 * the raw resource, saving the result and possibly rescheduling tasks. run picks the path: with a
 * valid stored config it either asks the task manager to schedule when the activity binder is not
 * ready, or reapplies the bundled config when no tasks are scheduled; otherwise it reloads storage
 * and, if still invalid, initialises the repository and applies the bundled config. applyConfig is
 * where a config is parsed, merged, saved and timestamped under the tag "back". All config state
 * lives in the ConfigRepository inherited from TaskBase.
 */
package task.execution

import android.content.Context
import app.core.crash.CrashReporter
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONObject
import k.c.a.c.config.ConfigResponse
import k.c.a.c.config.TaskConfig
import task.data.json.ConfigMapper
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.TaskRepository
import task.trigger.ActivityBinder
import java.io.BufferedReader
import java.io.InputStreamReader

class ConfigFetchTask(
    private val context: Context,
    private val configMapper: ConfigMapper,
    configRepository: ConfigRepository,
    private val taskScheduler: TaskManager,
    private val taskRepository: TaskRepository,
    private val activityBinder: ActivityBinder,
    dateTimeRepository: DateTimeRepository,
    private val crashReporter: CrashReporter,
    private val taskConfigScheduler: TaskConfigScheduler
) : TaskBase(configRepository, dateTimeRepository) {

    /**
     * The tag also keys the timestamps saved by applyConfig and markExecuted, so changing it moves
     * where those times are stored.
     */
    override fun getTag(): String {
        return "back"
    }

    override fun getListener(): TaskBase.Listener? {
        return null
    }

    /**
     * Valid only when both ids differ from -1 and at least one task is listed; a config with real
     * ids but an empty task list still counts as invalid.
     */
    override fun hasValidConfig(): Boolean {
        return configRepository.getConfig().configId != -1 &&
                configRepository.getConfig().configFormatVersion != -1
                && configRepository.getConfig().details.tasks.isNotEmpty()
    }

    /**
     * On a parse error the JSON is only reported and nothing is saved; on success the merged
     * config is always saved, and the timestamp and reschedule steps follow only when the version
     * changed or this is a job execution.
     */
    override fun applyConfig(configJson: String, isJobExecution: Boolean, mustReschedule: Boolean) {
        val parsedNewConfig = configMapper.parse(configJson)

        when (parsedNewConfig) {
            is ConfigResponse.ConfigResponseSuccess -> {
                JSONObject(configJson).toString(4)

                // Reloading here means currentConfig reflects what was persisted before this call,
                // which the version comparison below relies on.
                if (!hasValidConfig()) {
                    configRepository.loadConfig()
                }
                // Captured before saveConfig, so it holds the previous config for the isSameConfig
                // check.
                val currentConfig = configRepository.getConfig()
                val newConfig = parsedNewConfig.config

                val localConfig = configRepository.getConfig()
                var config = newConfig
                // An incoming config without tasks takes the stored settings, so a task-less
                // update cannot replace local settings.
                if (config.details.tasks.isEmpty() && localConfig != null) {
                    config = config.copy(settings = localConfig.settings)
                }

                // If the bundled resource fails to parse, localTasks is empty and only the
                // incoming tasks are kept.
                val localTasksFile = loadRawConfig()
                val localTasksConfig = configMapper.parse(localTasksFile)
                val localTasks = when (localTasksConfig) {
                    is ConfigResponse.ConfigResponseError -> listOf()
                    is ConfigResponse.ConfigResponseSuccess -> localTasksConfig.config.details.tasks
                }

                // Append the bundled tasks whose key is not present yet
                val updatedTasks = ArrayList<TaskConfig>()
                updatedTasks.addAll(config.details.tasks)
                // Incoming tasks win on name clashes, e.g. incoming [a, b] and bundled [b, c] give
                // [a, b, c] with b taken from the incoming config.
                for (localTask in localTasks) {
                    if (updatedTasks.none { it.name == localTask.name }) {
                        updatedTasks.add(localTask)
                    }
                }

                val updatedConfig = config.copy(
                    details = config.details.copy(
                        tasks = updatedTasks
                    )
                )

                configRepository.saveConfig(
                    ConfigResponse.ConfigResponseSuccess(
                        config = updatedConfig
                    )
                )

                // A blank version never counts as the same, e.g. stored "3" and incoming "3"
                // match, but "" and "" do not, so version-less configs always pass the check
                // below.
                val isSameConfig = newConfig.version.isNotEmpty() && newConfig.version == currentConfig.version
                if (!isSameConfig || isJobExecution) {
                    // updatedConfig keeps newConfig's version, since the copies above change only
                    // settings and details.
                    if (updatedConfig.version.isNotEmpty()) {
                        val currentTimeMillis = dateTimeRepository.currentTimeMillis()
                        configRepository.saveTimestamp(getTag(), currentTimeMillis)
                    }

                    if (mustReschedule) {
                        taskConfigScheduler.rescheduleTasks()
                    }
                }
            }
            is ConfigResponse.ConfigResponseError -> {
                crashReporter.report("Unable to initialise config: $configJson", parsedNewConfig.error)
            }
        }
    }

    override fun run(mustReschedule: Boolean) {
        val haveValidConfig = hasValidConfig()

        if (haveValidConfig) {
            val isBinderReady = activityBinder.getState().isReady()
            if (!isBinderReady) {
                taskScheduler.scheduleTasks()
            } else {
                val savedRowsSize = taskRepository.countScheduledTasks()

                // Stored tasks but zero scheduled rows triggers a reapply of the bundled config as
                // a job execution with rescheduling, so timestamp and reschedule happen even when
                // versions match.
                if (configRepository.getConfig().details.tasks.isNotEmpty() &&
                    savedRowsSize == 0
                ) {
                    val assetConfig = loadRawConfig()
                    applyConfig(assetConfig, true, true)
                }
            }
        } else {
            // If reloading from storage yields a valid config, the run ends without applying
            // anything.
            configRepository.loadConfig()
            val haveValidConfigNow = hasValidConfig()
            if (haveValidConfigNow) {
                return
            }
            // Initialisation precedes applyConfig; passing isJobExecution false means the
            // timestamp and reschedule happen only if the bundled version differs from the stored
            // one.
            configRepository.initialise()
            val assetConfig = loadRawConfig()
            applyConfig(assetConfig, false, mustReschedule)
        }
    }

    override fun markExecuted() {
        val currentTimeMillis = dateTimeRepository.currentTimeMillis()
        configRepository.saveTimestamp(getTag(), currentTimeMillis)
    }

    /**
     * Reads the whole raw resource as text; both readers are closed by use even if reading throws.
     */
    fun loadRawConfig(): String {
        var assetConfig = ""
        context.resources.openRawResource(R.raw.task_config).use { stream ->
            BufferedReader(InputStreamReader(stream)).use {
                assetConfig = it.readText()
            }
        }
        return assetConfig
    }
}
