package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command
import task.stats.NetworkStatsSource

/**
 * With the custom prefix, a manual run: [taskType] ("manual") is the prefix, and each configured
 * task marked for manual execution runs now as "manual-sdk-<name>" (with only [jobName] if given),
 * as far as the decider lets it. Without the prefix, decides about the stored task of that name again.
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
            // Only configured tasks marked for manual execution run.
            serviceLocator.configRepository().getConfig().details.tasks.filter { it.scheduleConfig.manualExecution }.forEach {
                // An empty jobName passes an empty job list. With "manual", a task "daily" runs as
                // "manual-sdk-daily".
                serviceLocator.taskManager().runNow(it.name, "$taskType-sdk-${it.name}", listOfNotNull(jobName.ifEmpty { null }), true)
            }
        } else {
            // Here taskType is read as the stored task's name.
            serviceLocator.taskManager().reschedule(taskType)
        }
    }
}
