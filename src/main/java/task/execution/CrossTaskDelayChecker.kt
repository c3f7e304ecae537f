package task.execution

import k.c.a.b.trigger.TriggerFactory
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.TaskRepository
import task.trigger.TriggerChecker

/*
Checks to see if current task can run and if it is already within a global delay period given in the config.
 */
class CrossTaskDelayChecker(
    private val configRepository: ConfigRepository,
    private val triggerChecker: TriggerChecker,
    private val triggerFactory: TriggerFactory,
    private val taskRepository: TaskRepository,
    private val dateTimeRepository: DateTimeRepository
) {
    /**
     * Only tasks with crossTaskGlobalDelay and an immediate state are changed, and then only if a
     * configured global delay applies to the task. For example, last run 1000 and delay 500 means it runs from
     * time 1500.
     */
    fun resolveState(task: Task, state: TaskState): TaskState {
        if (task.crossTaskGlobalDelay) {
            when (state) {
                TaskState.EXECUTE_IMMEDIATELY,
                TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                    val lastTimeRan = taskRepository.getLastIntensiveTaskRunTime()
                    // Loop through all the crossTaskGlobalDelays and check
                    // if one is applicable to this task
                    val configDelays = configRepository.getConfig().details.crossTaskDelayConfig.delays
                    if (configDelays.isNotEmpty()) {
                        var delayApplies = false
                        for (configDelay in configDelays) {
                            // A delay applies when its task triggers match this task's tag; the
                            // first matching delay that has elapsed allows the run.
                            val triggersForGlobalDelay = triggerFactory.createTriggers(configDelay.tasks)
                            val willRunWithGlobal = triggerChecker.matchesTriggers(task.tag, triggersForGlobalDelay)
                            if (willRunWithGlobal) {
                                delayApplies = true
                                val lastRunAtWithGlobalDelay = lastTimeRan + configDelay.delay
                                val currentTimeInMs = dateTimeRepository.currentTimeMillis()
                                if (currentTimeInMs >= lastRunAtWithGlobalDelay) {
                                    return TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                                }
                            }
                        }
                        // No applicable delay has elapsed yet; with none applicable the state stays
                        if (delayApplies) return TaskState.DO_NOTHING
                    }
                }
                else -> {
                }
            }
        }
        return state
    }
}
