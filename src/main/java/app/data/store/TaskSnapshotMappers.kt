package app.data.store

import app.common.config.TaskSnapshot
import k.c.a.c.json.JsonSerializer
import library.sdk.core.common.database.records.JobResultRecord
import library.sdk.core.common.database.records.TaskEntity

/** A task row in the dump: timed by its schedule time, detailed by its state and jobs. */
class TaskEntitySnapshotMapper : JsonSerializer<TaskEntity, TaskSnapshot> {
    /**
     * time is the schedule time, so the comparators order tasks by when they are due.
     */
    override fun toJson(e: TaskEntity) =
        TaskSnapshot("tasks", e.id, e.name, e.scheduleTime, "state=${e.state} jobs=${e.jobs} runs=${e.currentExecuteCount}")
}

/** A job result in the dump: timed by its result time, detailed by its job type and data. */
class JobResultSnapshotMapper : JsonSerializer<JobResultRecord, TaskSnapshot> {
    override fun toJson(r: JobResultRecord) =
        TaskSnapshot("job_results", r.id, r.task_name, r.time_in_millis, "${r.job_type} ${r.data}")
}

/**
 * Ties on time fall back to id, which gives a stable order.
 */
class CurrentlyRunningComparator : Comparator<TaskSnapshot> by compareBy({ it.time }, { it.id })

/**
 * Same order as the other two; each dump section has its own type.
 */
class ScheduledComparator : Comparator<TaskSnapshot> by compareBy({ it.time }, { it.id })

class JobResultComparator : Comparator<TaskSnapshot> by compareBy({ it.time }, { it.id })
