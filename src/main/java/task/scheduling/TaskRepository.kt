/*
 * Declares the task store that TaskManager and TaskConfigScheduler share: scheduled tasks are
 * listed, added, updated and removed, looked up by name after each run, and tracked as running
 * while their state is STARTED.
 */
package task.scheduling

import task.execution.Task
import task.trigger.Trigger

/** The stored tasks: those scheduled and those running, each kept once by name. */
interface TaskRepository {
    fun getScheduledTasks(): List<Task>
    fun addScheduledTask(task: Task): Long
    fun updateTask(task: Task): Long
    fun removeScheduledTask(task: Task): Int
    /**
     * Null makes TaskManager skip booking a finished run, so that run is not rescheduled.
     */
    fun getTaskByName(name: String): Task?
    fun isTaskScheduled(task: Task): Boolean
    fun countScheduledTasks(): Int
    fun scheduleInPipeline(task: Task): Task
    fun unscheduleInPipeline(task: Task): Task
    fun getCurrentlyRunningTasks(): List<Task>
    fun addCurrentlyRunningTask(task: Task): Long
    fun removeCurrentlyRunningTask(task: Task): Int
    fun isTaskRunning(task: Task): Boolean
    fun getExecutionCount(task: Task): Int
    fun getLastIntensiveTaskRunTime(): Long
    fun setLastIntensiveTaskRunTime(time: Long)
    fun countTasksWithTrigger(trigger: Trigger): Int
    fun isBlocked(task: Task): Boolean
}
