/*
 * Stores tasks in two database tables, one for scheduled tasks and one for tasks currently
 * running, converting between Task and TaskEntity through the mapper (toJson turns an entity into
 * a Task, fromJson does the reverse). Every database access is wrapped in synchronized on the DAO,
 * and nested calls such as addScheduledTask calling removeScheduledTask re-enter the same monitor.
 * Adding or updating a scheduled task first deletes any row with the same name and then inserts,
 * so rows are replaced by name. When the store is built, scheduled rows left in STARTED state are
 * reset to WAITING_FOR_TRIGGERS, and the last intensive run time is kept in the key-value
 * repository.
 */
package task.scheduling

import app.core.storage.keyvalue.KeyValueRepository
import k.c.a.c.database.DatabaseDao
import library.sdk.core.common.database.records.TaskEntity
import library.sdk.core.common.database.table.BaseTable
import task.execution.Task
import task.execution.TaskStatus
import k.c.a.c.json.JsonConverter
import task.trigger.Trigger

/**
 * No thread assumptions
 */
class TaskStore(
    private val dataSource: DatabaseDao,
    private val taskMapper: JsonConverter<TaskEntity, Task>,
    private val currentlyRunningTable: BaseTable<TaskEntity>,
    private val scheduledTable: BaseTable<TaskEntity>,
    private val keyValueRepository: KeyValueRepository
) : TaskRepository {

    init {
        synchronized(dataSource) {
            dataSource.count(currentlyRunningTable)
            // resetStartedTasks takes no lock itself, so here it relies on the monitor held by
            // this block.
            resetStartedTasks()
        }
    }

    override fun getScheduledTasks(): List<Task> = synchronized(dataSource) {
        dataSource
            .findAll(scheduledTable)
            .map { taskMapper.toJson(it) }
    }

    fun getScheduledTask(task: Task): Task? {
        return synchronized(dataSource) {
            // Matches on name only and takes the first row if several share the name.
            val taskEntity = dataSource.queryWhere(scheduledTable, listOf("name"), listOf(task.name)).firstOrNull()
            taskEntity?.let {
                taskMapper.toJson(it)
            }
        }
    }

    override fun addScheduledTask(task: Task): Long {
        return synchronized(dataSource) {
            // Deleting by name first leaves at most one scheduled row for this name after the
            // insert.
            removeScheduledTask(task)
            val taskEntity = taskMapper.fromJson(task)
            val taskValues = scheduledTable.toContentValues(taskEntity)
            dataSource.insert(scheduledTable, taskValues)
        }
    }

    override fun scheduleInPipeline(task: Task): Task {
        return setScheduleInPipeline(task, true)
    }

    override fun isTaskScheduled(task: Task): Boolean {
        return isTaskPresentInTable(task, scheduledTable)
    }

    override fun isTaskRunning(task: Task): Boolean {
        return isTaskPresentInTable(task, currentlyRunningTable)
    }


    fun isTaskPresentInTable(task: Task, taskTable: BaseTable<TaskEntity>): Boolean {
        synchronized(dataSource) {
            val scheduledEntities =
                dataSource.findAll(taskTable)
            // Loads the whole table and compares names in memory; ids are not considered.
            val isPresent = scheduledEntities.firstOrNull { it.name == task.name } != null
            return isPresent
        }
    }

    override fun addCurrentlyRunningTask(task: Task): Long {
        return synchronized(dataSource) {
            // The running copy is always stored as STARTED, and the scheduled row for the task is
            // left unchanged.
            val modifiedTask = task.copy(state = TaskStatus.STARTED).apply {
                task.logPrefix()
            }
            val taskEntity = taskMapper.fromJson(modifiedTask)
            val taskValues = currentlyRunningTable.toContentValues(taskEntity)
            dataSource.insert(currentlyRunningTable, taskValues)
        }
    }

    /**
     * Searches the scheduled table only, so a task that is only running is not found.
     */
    override fun getTaskByName(name: String): Task? = synchronized(dataSource) {
        dataSource
            .findAll(scheduledTable)
            .find { it.name == name }
            ?.let {
                taskMapper.toJson(it)
            }
    }

    override fun getExecutionCount(task: Task): Int {
        return synchronized(dataSource) {
            // Looks up by id, not by name, and returns -1 when no row has that id, which is
            // distinct from a real count of 0.
            dataSource.findById(scheduledTable, task.id).also {
                val message = "getExecutionCount() found item:  $it"
            }?.currentExecuteCount ?: -1
        }
    }

    override fun removeCurrentlyRunningTask(task: Task): Int {
        return synchronized(dataSource) {
            // Deletes every running row with this name and returns how many were removed.
            dataSource.deleteWhere(currentlyRunningTable, "name", listOf(task.name))
        }
    }

    override fun getCurrentlyRunningTasks(): List<Task> = synchronized(dataSource) {
        dataSource
            .findAll(currentlyRunningTable)
            .map { taskMapper.toJson(it) }
    }

    override fun updateTask(task: Task): Long {
        return synchronized(dataSource) {
            // Replaces the row by name, the same way addScheduledTask does.
            removeScheduledTask(task)
            task.logPrefix()
            val taskEntity = taskMapper.fromJson(task)
            val tasksValues = scheduledTable.toContentValues(taskEntity)
            dataSource.insert(scheduledTable, tasksValues)
        }
    }

    /**
     * Returns 0 when no time has been stored yet.
     */
    override fun getLastIntensiveTaskRunTime(): Long =
        keyValueRepository.getLong("last_intensive_task_run_time", 0L)

    override fun setLastIntensiveTaskRunTime(time: Long) {
        keyValueRepository.putLong("last_intensive_task_run_time", time)
    }

    override fun unscheduleInPipeline(task: Task): Task {
        return setScheduleInPipeline(task, false)
    }

    // Scheduled tasks still marked as started go back to waiting for their triggers
    fun resetStartedTasks() {
        // Compares the state column against the enum constant's name string.
        val tasks = dataSource.queryWhere(
            scheduledTable,
            listOf(TaskEntity::state.name),
            listOf(TaskStatus.STARTED.name)
        )
        tasks.size.also {
            tasks.forEach { taskEntity ->
                val restartedTask =
                    taskEntity.copy(state = TaskStatus.WAITING_FOR_TRIGGERS.name)
                val values = scheduledTable.toContentValues(restartedTask)
                dataSource.updateById(
                    scheduledTable,
                    values,
                    restartedTask.id
                )
            }
        }
    }

    /**
     * Writes only when a scheduled row with the same name exists; otherwise the task comes back
     * unchanged and nothing is stored. The existence check uses the name, but the update targets
     * the id carried by the passed task.
     */
    fun setScheduleInPipeline(task: Task, isScheduledInPipeline: Boolean): Task {
        var updatedTask = task
        synchronized(dataSource) {
            val existingScheduledTask = getScheduledTask(task)
            if (existingScheduledTask != null) {
                updatedTask =
                    task.copy(isScheduledInPipeline = isScheduledInPipeline)
                val entity = taskMapper.fromJson(updatedTask)
                val values = scheduledTable.toContentValues(entity)
                dataSource.updateById(scheduledTable, values, entity.id)
            } else {
                task.id
            }
        }
        return updatedTask
    }


    /**
     * Returns the number of scheduled rows deleted, which is 0 when none had this name.
     */
    override fun removeScheduledTask(task: Task): Int {
        return synchronized(dataSource) {
            dataSource.deleteWhere(scheduledTable, "name", listOf(task.name))
        }
    }

    override fun countTasksWithTrigger(trigger: Trigger): Int =
        synchronized(dataSource) {
            var count = 0
            // A task in both tables is counted once per table.
            count += countTasksUsingTrigger(getCurrentlyRunningTasks(), trigger)
            count += countTasksUsingTrigger(getScheduledTasks(), trigger)
            count
        }

    fun countTasksUsingTrigger(list: List<Task>, trigger: Trigger): Int =
        synchronized(dataSource) {
            var count = 0
            list.forEach {
                // Each task can add up to 2, for example a task listing the trigger as both
                // execute and interruption trigger, present in both tables, adds 4.
                if (it.executeTriggers.contains(trigger)) {
                    count++
                }
                if (it.interruptionTriggers.contains(trigger)) {
                    count++
                }
            }
            count
        }

    /**
     * Returns the number of scheduled rows.
     */
    override fun countScheduledTasks() = synchronized(dataSource) {
        dataSource.count(scheduledTable)
    }

    /** A task that is still running is not started again. */
    override fun isBlocked(task: Task) = isTaskRunning(task)
}
