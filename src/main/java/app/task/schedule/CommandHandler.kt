/*
 * Turns a command type and a Bundle of parameters into a command object and passes it to the
 * service locator's executor, wrapped in a CommandRunnable together with this handler and the
 * parameters. Subclasses decide where the Bundle comes from through their CommandParameters type.
 * They also implement stop, which execute calls when a required value is missing. A null type, an
 * empty API key or any type without a branch yields no command, and nothing is dispatched.
 */
package app.task.schedule

import android.os.Bundle
import app.command.ClearDataCommand
import app.command.CollectDataCommand
import app.command.FlushCommand
import app.command.ResetStateCommand
import app.command.ScheduleTaskCommand
import app.command.SetApiKeyCommand
import app.command.SetAppVisibilityCommand
import app.command.SetCollectionConsentCommand
import app.command.StopAllCommand
import app.command.StopServicesCommand
import app.command.StopTaskCommand
import app.command.UpdateConfigCommand
import app.core.AppBase
import common.util.logBundle
import task.stats.NetworkStatsSource

abstract class CommandHandler<in T : CommandHandler.CommandParameters>(
    private val serviceLocator: AppBase
) {

    /**
     * Holds the Bundle that execute reads all command arguments from.
     */
    abstract class CommandParameters(val bundle: Bundle)

    /**
     * Called only for SET_API_KEY or INITIALISE_SDK without a usable key, so the subclass can
     * release whatever host started the command.
     */
    abstract fun stop(commandParameters: T)

    fun execute(commandType: CommandType?, commandParameters: T) {
        val command = when (commandType) {
            // With no type there is nothing to build; the bundle is logged so the incoming data
            // can still be inspected.
            null -> {
                commandParameters.bundle.logBundle()

                null
            }
            CommandType.SET_API_KEY, CommandType.INITIALISE_SDK -> commandParameters.bundle.run {
                // A missing or null key is read as an empty string, and both are rejected the same
                // way.
                val apiKey = getString("API_KEY", "") ?: ""
                if (apiKey.isEmpty()) {
                    serviceLocator.crashReporter().log("Api key is empty")
                    stop(commandParameters)

                    null
                } else {
                    SetApiKeyCommand(serviceLocator, apiKey)
                }
            }
            CommandType.SCHEDULE_TASKS -> commandParameters.bundle.run {

                // Absent values fall back to defaults: 0 for the id, empty strings for the type
                // and job name, false for the prefix flag.
                val taskId = getLong("SCHEDULE_TASK_ID")
                val taskType = getString("SCHEDULE_TASK_TYPE", "") ?: ""
                val jobName = getString("SCHEDULE_JOB_NAME", "") ?: ""
                val useCustomTaskPrefix = getBoolean("USE_CUSTOM_TASK_PREFIX", false)

                ScheduleTaskCommand(
                    serviceLocator,
                    taskId,
                    taskType,
                    jobName,
                    NetworkStatsSource.DEFAULT,
                    useCustomTaskPrefix
                )
            }
            CommandType.RESET_STATE -> ResetStateCommand(serviceLocator)
            CommandType.STOP_SERVICE, CommandType.STOP_MONITORING -> StopServicesCommand(serviceLocator)
            CommandType.CLEAR_DATA -> ClearDataCommand(serviceLocator)
            CommandType.REQUEST_CONFIG -> UpdateConfigCommand(serviceLocator)
            CommandType.SET_COLLECTION_CONSENT -> {
                val isConsentGiven = commandParameters.bundle.getBoolean(
                    "CONSENT_GIVEN", false
                )

                SetCollectionConsentCommand(serviceLocator, isConsentGiven)
            }
            CommandType.FLUSH_DATA -> {
                FlushCommand(serviceLocator)
            }
            CommandType.STOP_ALL_TASKS -> StopAllCommand(serviceLocator)
            CommandType.SET_DEVICE_VISIBILITY -> {
                val isVisible = commandParameters.bundle.getBoolean(
                    "APP_VISIBLE", false
                )

                SetAppVisibilityCommand(serviceLocator, isVisible)
            }
            // Three different command types all start the same data collection command.
            CommandType.COLLECT_DATA, CommandType.INITIALISE_TASKS, CommandType.ENABLE_SDK -> CollectDataCommand(serviceLocator)
            CommandType.STOP_TASK -> {
                val name = commandParameters.bundle.getString("TASK_NAME", "") ?: ""
                StopTaskCommand(serviceLocator, name)
            }
            else -> null
        }

        /**
         * Only a command that was actually built is handed on, and the runnable also gets this
         * handler and the parameters.
         */
        command?.let {
            serviceLocator.executor().execute(CommandRunnable(this, it, commandParameters))
        }
    }
}
