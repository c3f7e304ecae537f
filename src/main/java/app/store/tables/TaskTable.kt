/*
 * Maps task entities to and from a task table whose name is set in the constructor, so one schema
 * can back several tables. readRecord and toContentValues each cover all 25 columns that
 * createTableSql declares: readRecord follows the TaskEntity constructor's parameter order, and
 * toContentValues writes values by column name. Boolean flags are stored in INTEGER columns. The
 * schedule type is stored as its enum name and turned back into a ScheduleType on read.
 */
package app.store.tables

import android.content.ContentValues
import android.database.Cursor
import library.sdk.core.common.database.records.TaskEntity
import library.sdk.core.common.database.table.BaseTable
import library.sdk.core.common.schedule.ScheduleType

/**
 * TASK TABLE
 */
class TaskTable(val name: String) : BaseTable<TaskEntity>() {
    /**
     * createTableSql and tableName both use name, so they always refer to the same table.
     */
    override fun createTableSql(): String {
        // name is placed into the SQL unquoted, so it must be a plain SQL identifier.
        val SQL = "create table if not exists $name "
        // Only name, execute_triggers, interruption_triggers and jobs are NOT NULL; every other
        // column may be left null by a write.
        return SQL + "(id INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "data_endpoint TEXT, " +
                "execute_triggers TEXT NOT NULL, " + "interruption_triggers TEXT NOT NULL, " +
                "initial_delay INTEGER, " + "repeat_period INTEGER, " + "repeat_count INTEGER, " +
                "jobs TEXT NOT NULL, " +
                "starting_execute_time INTEGER, " + "last_successful_execute_time INTEGER, " +
                "schedule_time INTEGER, " + "current_execute_count INTEGER, " +
                "backoff_enabled INTEGER, " + "reschedule_for_triggers INTEGER, " +
                "manual_execution INTEGER, " + "consent_required INTEGER, " + "state TEXT, " +
                "spacing_delay_in_millis INTEGER, " + "schedule_type TEXT, " + "added_time INTEGER, " +
                "is_scheduled_in_pipeline INTEGER, " + "is_network_intensive INTEGER, " +
                "reschedule_on_fail_from_this_task_onwards TEXT, " + "use_cross_task_delay INTEGER);"
    }

    /**
     * Arguments go by position in the TaskEntity constructor's order, not the schema's. For
     * example, spacing_delay_in_millis is read right after repeat_period, and schedule_type before
     * added_time. The nullable text columns data_endpoint, state and
     * reschedule_on_fail_from_this_task_onwards come back as empty strings when null.
     */
    override fun readRecord(cursor: Cursor): TaskEntity {
        return TaskEntity(
            readLong("id", cursor),
            readString("name", cursor) ?: "",
            readString("data_endpoint", cursor) ?: "",
            readString("execute_triggers", cursor) ?: "",
            readString("interruption_triggers", cursor) ?: "",
            readLong("initial_delay", cursor),
            readLong("repeat_period", cursor),
            readLong("spacing_delay_in_millis", cursor),
            readInt("repeat_count", cursor),
            readString("jobs", cursor) ?: "",
            ScheduleType.fromString(readString("schedule_type", cursor)),
            readLong("added_time", cursor),
            readLong("starting_execute_time", cursor),
            readLong("last_successful_execute_time", cursor),
            readLong("schedule_time", cursor),
            readInt("current_execute_count", cursor),
            readString("state", cursor) ?: "",
            readBoolean("backoff_enabled", cursor),
            readBoolean("reschedule_for_triggers", cursor),
            readBoolean("manual_execution", cursor),
            readBoolean("consent_required", cursor),
            readBoolean("is_scheduled_in_pipeline", cursor),
            readBoolean("is_network_intensive", cursor),
            readString("reschedule_on_fail_from_this_task_onwards", cursor) ?: "",
            readBoolean("use_cross_task_delay", cursor),
        )
    }

    /**
     * Each value is keyed by column name, so the order of the puts does not matter. All 25 columns
     * are written, so a write that uses these values replaces every stored field of the task.
     */
    override fun toContentValues(item: TaskEntity): ContentValues {
        val cV = ContentValues()
        cV.put("id", item.id)
        cV.put("name", item.name)
        cV.put("execute_triggers", item.executeTriggers)
        cV.put("interruption_triggers", item.interruptionTriggers)
        cV.put("initial_delay", item.initialDelay)
        cV.put("repeat_period", item.repeatPeriod)
        cV.put("repeat_count", item.repeatCount)
        cV.put("jobs", item.jobs)
        cV.put("starting_execute_time", item.startingExecuteTime)
        cV.put("last_successful_execute_time", item.lastSuccessfulExecuteTime)
        cV.put("schedule_time", item.scheduleTime)
        cV.put("current_execute_count", item.currentExecuteCount)
        // The Boolean properties from here on go into columns declared INTEGER and are read back
        // with readBoolean.
        cV.put("backoff_enabled", item.backoffEnabled)
        cV.put("reschedule_for_triggers", item.rescheduleForTriggers)
        cV.put("manual_execution", item.manualExecution)
        cV.put("consent_required", item.consentRequired)
        cV.put("data_endpoint", item.dataEndpoint)
        cV.put("state", item.state)
        cV.put("added_time", item.addedTime)
        // Storing the enum name means that renaming a ScheduleType constant changes the text in
        // new rows and what ScheduleType.fromString receives when it reads older rows.
        cV.put("schedule_type", item.scheduleType.name)
        cV.put("is_scheduled_in_pipeline", item.isScheduledInPipeline)
        cV.put("is_network_intensive", item.isNetworkIntensive)
        cV.put(
                "reschedule_on_fail_from_this_task_onwards",
                item.rescheduleOnFailFromThisTaskOnwards
        )
        cV.put("spacing_delay_in_millis", item.spacingDelayInMillis)
        cV.put("use_cross_task_delay", item.useCrossTaskDelay)

        return cV
    }

    override fun tableName(): String {
        return name
    }
}
