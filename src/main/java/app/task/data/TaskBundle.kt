package app.task.data

import android.os.Bundle
import k.c.a.c.json.JsonConverter
import task.execution.Task

/** What a task's alarm or job carries: which stored task to decide about again. */
data class TaskBundle(val name: String, val id: Long) {
    constructor(task: Task) : this(task.name, task.id)
}

class TaskBundleMapper : JsonConverter<TaskBundle, Bundle> {
    override fun toJson(taskBundle: TaskBundle) = Bundle().apply {
        // These keys must match the ones fromJson reads.
        putString("TASK_NAME", taskBundle.name)
        putLong("TASK_ID", taskBundle.id)
    }

    /**
     * A missing name falls back to the given default, and a missing id reads as 0.
     */
    override fun fromJson(bundle: Bundle) = TaskBundle(bundle.getString("TASK_NAME", ""), bundle.getLong("TASK_ID"))
}
