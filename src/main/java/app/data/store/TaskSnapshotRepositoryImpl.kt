/*
 * Builds one combined list of task snapshots in three groups: running tasks, then scheduled tasks,
 * then job results. Each group is mapped to TaskSnapshot and sorted with its own comparator.
 * Running and scheduled entries have their name replaced by their group label, so those snapshots
 * no longer carry the task's own name. Job results keep whatever name their mapper gives. A new
 * list is built on every call.
 */
package app.data.store

import app.common.config.TaskSnapshot
import k.c.a.c.database.DatabaseDao
import library.sdk.core.common.database.records.JobResultRecord
import library.sdk.core.common.database.records.TaskEntity
import library.sdk.core.common.database.table.BaseTable
import k.c.a.c.json.JsonSerializer
import task.scheduling.Storage

class TaskSnapshotRepositoryImpl constructor(
    private val dataSource: DatabaseDao,
    private val taskMapper: JsonSerializer<TaskEntity, TaskSnapshot>,
    private val jobResultMapper: JsonSerializer<JobResultRecord, TaskSnapshot>,
    private val currentlyRunningTasksTable: BaseTable<TaskEntity>,
    private val scheduledTasksTable: BaseTable<TaskEntity>,
    private val jobResultsTable: BaseTable<JobResultRecord>
) : Storage {

    override fun getTaskRecords(): List<TaskSnapshot> {
        val taskRecords = mutableListOf<TaskSnapshot>()

        // Adding currently running tasks
        val currentlyRunningTasks =
            dataSource.queryWhereArgs(currentlyRunningTasksTable, null, listOf(), listOf())
                .map { taskMapper.toJson(it) }
                .map { taskSnapshot ->
                    taskSnapshot.copy(
                        name = "currently_running_tasks"
                    )
                }
                .sortedWith(CurrentlyRunningComparator())

        // The order of these addAll calls fixes the group order; each sort applies only within its
        // own group.
        taskRecords.addAll(currentlyRunningTasks)

        // Adding scheduled tasks
        val scheduledTasks = dataSource.findAll(scheduledTasksTable)
            .map { taskMapper.toJson(it) }
            .map { task ->
                task.copy(
                    name = "scheduled_tasks"
                )
            }
            .sortedWith(ScheduledComparator())
        taskRecords.addAll(scheduledTasks)

        // Adding job execution results
        val jobExecutionResults = dataSource.findAll(jobResultsTable)
            .map { jobResultMapper.toJson(it) }.sortedWith(JobResultComparator())
        // Job results are added last, after both task groups.
        taskRecords.addAll(jobExecutionResults)

        return taskRecords
    }

}
