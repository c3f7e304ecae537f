package app.task.schedule

import android.os.Bundle
import app.task.data.TaskBundle
import common.util.putEnum

/** The command bundles the SDK sends itself when a task's time comes. */
class CommandBundleCreator {
    /**
     * Reschedules every task, so the bundle carries no task id or name.
     */
    fun createRescheduleTasksCommand() = Bundle().apply { putEnum("EXECUTION_TYPE", CommandType.INITIALISE_TASKS) }

    /**
     * The id and name point to the one stored task to reschedule.
     */
    fun createRescheduleTaskCommand(task: TaskBundle) = Bundle().apply {
        putEnum("EXECUTION_TYPE", CommandType.SCHEDULE_TASKS)
        putLong("SCHEDULE_TASK_ID", task.id)
        putString("SCHEDULE_TASK_TYPE", task.name)
    }
}
