/*
 * Decides what a task should do now as a TaskState. getExecutionState, under one lock, asks the
 * schedule mechanism whether the execution time has passed, feeds that into decideState, then lets
 * CrossTaskDelayChecker adjust immediate states for global delays. decideState is a first-match
 * chain: blocking gates (config, dependencies, completion, block, consent, termination, exclusion,
 * high traffic) come first, then the reschedule, timing, stagger and trigger checks, so reordering
 * branches changes outcomes.
 */
package task.execution

import android.app.AlarmManager
import sdk.network.NetworkTrafficRepository
import k.c.a.b.trigger.TriggerType
import app.dependency.DependenciesChecker
import app.sdk.init.SdkProcessChecker
import k.c.a.c.config.ConnectionState
import task.schedule.ScheduleMechanisms
import task.scheduling.CompletedTasksRepository
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.JobResultRepository
import task.scheduling.PrivacyRepository
import task.scheduling.TaskRepository
import task.trigger.Trigger
import task.trigger.TriggerChecker
import kotlin.time.Duration.Companion.seconds

class TaskExecutionDecider(
    private val sdkProcessChecker: SdkProcessChecker,
    private val triggerChecker: TriggerChecker,
    private val taskRepository: TaskRepository,
    private val completedTasksRepository: CompletedTasksRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val taskExecuteExponentialBackoff: BackoffPolicy,
    private val jobResultRepository: JobResultRepository,
    private val privacyRepository: PrivacyRepository,
    private val configRepository: ConfigRepository,
    private val scheduleMechanisms: ScheduleMechanisms,
    private val networkTrafficRepository: NetworkTrafficRepository,
    private val dependenciesChecker: DependenciesChecker,
    private val crossTaskDelayExecutionChecker: CrossTaskDelayChecker
) {
    /**
     * Serialises getExecutionState so concurrent callers each get a decision computed on its own.
     */
    private val lock = Object()

    /**
     * Returns true to defer. Only staggered tasks are deferred, in tiers by time since last
     * success: at least 72 h always runs, at least 42 h needs Wi-Fi transport connected, at least
     * 12 h also needs power; less, or no success yet (-1), defers. E.g. 20 h, connected,
     * unplugged: deferred.
     */
    fun isDeferredByNetwork(task: Task): Boolean {
        if (!task.schedule.mustStagger) {
            return false
        }

        val serviceLocator = taskExecuteExponentialBackoff.serviceLocator
        val currentTimeInMs = serviceLocator.dateTimeRepository().currentTimeMillis()
        val networkState = serviceLocator.networkStateRepository().getWifiTransportState()
        val isDevicePluggedIn =
            triggerChecker.isSatisfied(Trigger(TriggerType.POWER_CONNECTED))

        val lastExecutedTime = task.schedule.lastSuccessfulExecuteTime
        val isAllowedToRun = if (lastExecutedTime > -1L) {
            val sinceLastRun = currentTimeInMs - lastExecutedTime

            when {
                // at least 3 days since last run
                sinceLastRun >= AlarmManager.INTERVAL_DAY * 3 -> true

                // at least 42 hrs since last run: only on a connected network
                sinceLastRun >= AlarmManager.INTERVAL_HOUR * 42 -> networkState == ConnectionState.CONNECTED

                // at least 12 hrs since last run: only on a connected network while plugged in
                sinceLastRun >= AlarmManager.INTERVAL_HOUR * 12 -> {
                    networkState == ConnectionState.CONNECTED && isDevicePluggedIn
                }

                else -> false
            }
        } else {
            false
        }

        return !isAllowedToRun
    }

    fun isReadyToRun(task: Task): Boolean {
        // The first run waits initialDelay, later runs repeatPeriod; ready needs that wait to be
        // zero or the task already waiting for triggers, plus no staggering and satisfied
        // triggers.
        val waitingTimeInMs = if (task.schedule.executionCount == 0) {
            task.schedule.initialDelay
        } else {
            task.schedule.repeatPeriod
        }
        return (waitingTimeInMs == 0L || task.state == TaskStatus.WAITING_FOR_TRIGGERS) &&
                !task.schedule.mustStagger &&
                triggerChecker.areTriggersSatisfied(task)
    }

    fun hasShortDelays(task: Task): Boolean {
        // Both delays must be under 30,000 ms, e.g. 10,000 and 20,000 give true, while a
        // repeatPeriod of 60,000 gives false.
        return (task.schedule.initialDelay < 30.seconds.inWholeMilliseconds) && (task.schedule.repeatPeriod < 30.seconds.inWholeMilliseconds)
    }

    fun getExecutionState(task: Task, mustReschedule: Boolean): TaskState {
        synchronized(lock) {
            // Computed once so decideState and getStateOnReschedule see the same answer.
            val wasPastExecutionTime = scheduleMechanisms.forSchedule(task.schedule).isPastExecutionTime(
                task.schedule
            )

            // Applied last, so it can turn an immediate state into DO_NOTHING or
            // EXECUTE_IMMEDIATELY_IGNORE_DELAY.
            return crossTaskDelayExecutionChecker.resolveState(
                task,
                decideState(
                    task,
                    mustReschedule,
                    wasPastExecutionTime,
                )
            )
        }
    }

    private fun decideState(
        task: Task,
        mustReschedule: Boolean,
        wasPastExecutionTime: Boolean
    ): TaskState {
        return when {
            !configRepository.isConfigAvailable() -> {
                TaskState.DO_NOTHING
            }

            !dependenciesChecker.areDependenciesMet(task) -> {
                TaskState.DO_NOTHING
            }

            completedTasksRepository.isCompleted(task.name) -> {
                TaskState.DO_NOTHING
            }

            taskRepository.isBlocked(task) -> {
                TaskState.DO_NOTHING
            }

            // Consent is checked only after the block checks, and yields its own state rather than
            // DO_NOTHING.
            task.schedule.consentRequired && !privacyRepository.hasConsent() -> {
                TaskState.DO_NOT_HAVE_CONSENT
            }

            jobResultRepository.hasTerminated(task.name, task.state) -> {
                TaskState.DO_NOTHING
            }

            scheduleMechanisms.forSchedule(task.schedule).isExcluded(task.schedule) -> {
                TaskState.DO_NOTHING
            }

            // skipped while network traffic is high
            task.avoidHighNetworkTraffic && networkTrafficRepository.isHighTraffic.get() -> {
                TaskState.DO_NOTHING
            }

            // A reschedule skips the timing and staggering branches below.
            mustReschedule -> {
                getStateOnReschedule(task, wasPastExecutionTime)
            }

            // Not yet due and with long delays, the task is scheduled, unless it has succeeded
            // before and defers initial execution.
            !wasPastExecutionTime && !hasShortDelays(task) -> {
                if (task.schedule.lastSuccessfulExecuteTime > -1 && task.deferInitialExecution) {
                    return TaskState.DO_NOTHING
                }
                TaskState.SCHEDULE
            }

            // Reached only when past execution time or with short delays.
            isDeferredByNetwork(task) -> {
                TaskState.DO_NOTHING
            }

            !triggerChecker.areTriggersSatisfied(task) -> {
                TaskState.WAITING_FOR_TRIGGERS
            }

            triggerChecker.areTriggersSatisfied(task) && wasPastExecutionTime -> {
                TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            }

            // Reached with satisfied triggers but not past execution time; a non-zero wait such as
            // a 10,000 ms initialDelay falls through to EXECUTE_LATER.
            isReadyToRun(task) -> {
                TaskState.EXECUTE_IMMEDIATELY
            }

            else -> {
                TaskState.EXECUTE_LATER
            }
        }
    }

    /**
     * Same trigger and readiness tail as decideState, without the exclusion, timing or staggering
     * gates.
     */
    fun getStateOnReschedule(
        task: Task,
        wasPastExecutionTime: Boolean
    ): TaskState {
        return when {
            !triggerChecker.areTriggersSatisfied(task) -> {
                TaskState.WAITING_FOR_TRIGGERS
            }

            triggerChecker.areTriggersSatisfied(task) && wasPastExecutionTime -> {
                TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            }

            isReadyToRun(task) -> {
                TaskState.EXECUTE_IMMEDIATELY
            }

            else -> {
                TaskState.EXECUTE_LATER
            }
        }
    }

    fun getTimeUntilDeadline(task: Task): Long {
        // Negative once the deadline has passed.
        return task.schedule.deadline - dateTimeRepository.currentTimeMillis()
    }
}
