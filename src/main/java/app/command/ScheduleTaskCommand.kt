package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command
import task.stats.NetworkStatsSource

/**
 * Runs the configured task [taskType] now (as "manual-sdk-<taskType>" with the custom prefix, with
 * only [jobName] if given); without the prefix, decides about the stored task of that name again.
 */
class ScheduleTaskCommand(
    private val serviceLocator: AppBase,
    private val taskId: Long,
    private val taskType: String,
    private val jobName: String,
    private val networkStatsSource: NetworkStatsSource,
    private val useCustomTaskPrefix: Boolean
) : Command {
    override fun run() {
        if (useCustomTaskPrefix) {
            serviceLocator.taskManager().runNow(taskType, "manual-sdk-$taskType", listOfNotNull(jobName.ifEmpty { null }))
        } else {
            serviceLocator.taskManager().reschedule(taskType)
        }
    }
}
