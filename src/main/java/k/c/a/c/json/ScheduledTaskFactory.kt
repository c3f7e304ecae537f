/*
 * Builds a runnable Task from a TaskConfig. The config's schedule is mapped through
 * scheduleConfigMapper, job names are turned into jobs by JobFactory, and start and stop trigger
 * configs become trigger objects. The repositories, status and stats factories injected here are
 * handed unchanged to every Task the factory builds, so all tasks share the same instances.
 */
package k.c.a.c.json

import app.measure.video.JobFactory
import sdk.core.engine.platform.device.status.system.SystemStatus
import k.c.a.b.trigger.TriggerFactory
import sdk.core.engine.job.stats.TaskNetworkStatsCollectorFactory
import k.c.a.c.config.ScheduleConfig
import k.c.a.c.config.TaskConfig
import sdk.core.engine.task.schedule.TaskSchedule
import task.execution.Task
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.JobResultRepository
import task.scheduling.PrivacyRepository
import task.scheduling.SharedJobDataRepository
import task.scheduling.TaskDataUsageRepository

class ScheduledTaskFactory(
    private val dateTimeRepository: DateTimeRepository,
    private val triggerFactory: TriggerFactory,
    private val jobFactory: JobFactory,
    private val jobResultRepository: JobResultRepository,
    private val scheduleConfigMapper: JsonSerializer<in ScheduleConfig, TaskSchedule>,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val privacyRepository: PrivacyRepository,
    private val systemStatus: SystemStatus,
    private val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    private val taskDataUsageRepository: TaskDataUsageRepository,
    private val configRepository: ConfigRepository,
) {

    /**
     * Uses no state of its own besides the injected collaborators, so each call builds an
     * independent Task from the given config.
     */
    fun buildTask(input: TaskConfig): Task {
        // Task id combines the config id's hash with the current time
        val id = input.id.hashCode().toLong() + dateTimeRepository.currentTimeMillis()
        val schedule = scheduleConfigMapper.toJson(input.scheduleConfig)
        // mapNotNull drops every name for which createTask returns null. jobs can therefore be
        // shorter than jobNames, which is still passed in full.
        val jobs = input.jobNames.mapNotNull {
            jobFactory.createTask(it, input.name)
        }
        // Start triggers become executeTriggers and stop triggers become interruptionTriggers on
        // the Task.
        val startTriggers = triggerFactory.createTriggers(input.startTriggers)
        val stopTriggers = triggerFactory.createTriggers(input.stopTriggers)
        val isExclusive = input.isExclusive
        val isRetryable = input.isRetryable
        val tag = input.tag
        return Task(
            id = id,
            scheduledTaskId = input.id,
            name = input.name,
            jobNames = input.jobNames,
            executeTriggers = startTriggers,
            interruptionTriggers = stopTriggers,
            schedule = schedule,
            jobs = jobs,
            jobResultRepository = jobResultRepository,
            sharedJobDataRepository = sharedJobDataRepository,
            privacyRepository = privacyRepository,
            taskWriteNetworkStatsCollectorFactory = taskNetworkStatsCollectorFactory,
            systemStatus = systemStatus,
            taskDataUsageRepository = taskDataUsageRepository,
            configRepository = configRepository,
            isExclusive = isExclusive,
            isRetryable = isRetryable,
            tag = tag,
        )
    }

}
