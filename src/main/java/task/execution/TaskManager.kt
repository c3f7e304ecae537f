package task.execution

import android.content.Context
import k.c.a.c.config.ScheduleConfig
import k.c.a.c.config.TaskConfig
import k.c.a.c.json.ScheduledTaskFactory
import library.sdk.core.common.schedule.ScheduleType
import task.scheduling.CompletedTasksRepository
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.TaskRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the stored tasks: asks the decider about each one, then hands it to the executor (due now
 * or soon) or to the alarm (due later), and books each run's end in the task's schedule.
 */
class TaskManager(
    private val context: Context,
    private val taskConfigScheduler: TaskConfigScheduler,
    private val taskRepository: TaskRepository,
    private val configRepository: ConfigRepository,
    private val scheduledTaskFactory: ScheduledTaskFactory,
    private val decider: TaskExecutionDecider,
    private val executor: TaskScheduler,
    private val alarms: TaskScheduler,
    private val completedTasks: CompletedTasksRepository,
    private val dateTimeRepository: DateTimeRepository
) : Task.Listener {

    /**
     * Copy-on-write lets stop() iterate while onStateChanged adds and removes.
     */
    val runningTasks = CopyOnWriteArrayList<Task>()

    /** Stores the current config's tasks as the scheduled ones. */
    fun scheduleTasks() = taskConfigScheduler.storeTasks()

    /**
     * mustReschedule is false, so each stored task is decided as on a fresh start.
     */
    fun start() = taskRepository.getScheduledTasks().forEach { schedule(it, false) }

    /** Decides about the stored task of this name again, as its alarm asks. */
    fun reschedule(name: String) = taskRepository.getTaskByName(name)?.let { schedule(it, true) }

    /**
     * Runs a configured task now, under [name] (a manual run's name), with [jobNames] if given; a name not configured
     * runs just [jobNames]. With [decide], only as far as the decider lets it, asked as on a reschedule.
     */
    fun runNow(configName: String, name: String, jobNames: List<String>, decide: Boolean = false) {
        // An unconfigured name gets a ONCE schedule with no delays, manual execution set and
        // consent not required.
        val config = configRepository.getTask(configName) ?: TaskConfig(configName, name,
            ScheduleConfig(ScheduleType.ONCE, 0, 0, 0, 0, false, false, true, false, false, false),
            jobNames, emptyList(), emptyList(), false, false, "", null)
        // An empty jobNames keeps the configured jobs.
        val task = scheduledTaskFactory.buildTask(config.copy(name = name, jobNames = jobNames.ifEmpty { config.jobNames }))
        // Without decide the run skips the decider and the delay. SCHEDULE, WAITING_FOR_TRIGGERS
        // and refusals do not run it.
        when (if (decide) decider.getExecutionState(task, true) else TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY) {
            TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> execute(task, true)
            TaskState.EXECUTE_IMMEDIATELY, TaskState.EXECUTE_LATER -> execute(task, false)
            else -> {}
        }
    }

    fun schedule(stored: Task, mustReschedule: Boolean): TaskState {
        // A stored task that the config no longer holds is left alone.
        val config = configRepository.getTask(stored.name) ?: return TaskState.DO_NOTHING
        // Built from the config but keeps the stored id, schedule and state, so the run history
        // carries over.
        val task = scheduledTaskFactory.buildTask(config)
            .copy(id = stored.id, schedule = stored.schedule, state = stored.state)
        // A task marked for manual execution runs only when asked (runNow), never on its own schedule.
        val state = if (task.deferInitialExecution) TaskState.DO_NOTHING else decider.getExecutionState(task, mustReschedule)
        when (state) {
            TaskState.SCHEDULE -> {
                alarms.scheduleTask(task, false)
                taskRepository.scheduleInPipeline(stored)
            }
            TaskState.EXECUTE_LATER -> execute(task, false)
            TaskState.EXECUTE_IMMEDIATELY -> execute(task, false)
            TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> execute(task, true)
            TaskState.WAITING_FOR_TRIGGERS -> taskRepository.updateTask(stored.copy(state = TaskStatus.WAITING_FOR_TRIGGERS))
            TaskState.DO_NOTHING, TaskState.DO_NOT_HAVE_CONSENT -> {}
        }
        return state
    }

    private fun execute(task: Task, ignoreDelay: Boolean) {
        task.context = context
        task.listener = this
        executor.scheduleTask(task, ignoreDelay)
    }

    override fun onStateChanged(name: String, task: Task) {
        if (task.state == TaskStatus.STARTED) {
            runningTasks.add(task)
            taskRepository.addCurrentlyRunningTask(task)
            return
        }
        // Any state but STARTED means the run ended, and it is booked here.
        runningTasks.remove(task)
        taskRepository.removeCurrentlyRunningTask(task)
        val now = dateTimeRepository.currentTimeMillis()
        // The intensive-run time is set whatever the outcome, error or stop included.
        if (task.schedule.isNetworkIntensive) taskRepository.setLastIntensiveTaskRunTime(now)
        // A task removed from the store meanwhile is neither booked nor rescheduled.
        val stored = taskRepository.getTaskByName(name) ?: return
        // Only a run that ended in WAITING_FOR_TRIGGERS is a success, but ERROR and STOPPED runs
        // still raise executionCount.
        val ok = task.state == TaskStatus.WAITING_FOR_TRIGGERS
        val s = stored.schedule
        // Example: repeatPeriod 3600000 and a run ending at time t give the next scheduledTime t +
        // 3600000; executionCount 2 becomes 3.
        val ran = stored.copy(
            state = task.state,
            schedule = s.copy(
                executionCount = s.executionCount + 1,
                lastSuccessfulExecuteTime = if (ok) now else s.lastSuccessfulExecuteTime,
                scheduledTime = now + s.repeatPeriod
            )
        )
        taskRepository.updateTask(ran)
        // A periodic task is decided again at once. A non-periodic one that succeeded and is not
        // manual is marked completed.
        if (s.scheduleType == ScheduleType.PERIODIC) {
            schedule(ran, false)
        } else if (ok && !s.manualExecution) {
            completedTasks.markCompleted(name)
        }
    }

    /** Stops every task: the running ones and those waiting for their alarm. */
    fun stop() {
        (runningTasks + taskRepository.getScheduledTasks()).forEach { stop(it) }
        runningTasks.clear()
    }

    /**
     * Cancelled in both, since the task may be queued with the executor or waiting on an alarm.
     */
    fun stop(task: Task) {
        executor.cancelTask(task)
        alarms.cancelTask(task)
    }
}
