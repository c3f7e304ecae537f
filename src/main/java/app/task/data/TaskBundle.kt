package app.task.data

import android.os.Bundle
import k.c.a.c.json.JsonConverter
import task.execution.Task

/** What a task's alarm or job carries: which stored task to decide about again. */
data class TaskBundle(val name: String, val id: Long) {
    constructor(task: Task) : this(task.name, task.id)
}

class TaskBundleMapper : JsonConverter<TaskBundle, Bundle> {
    override fun toJson(bundle: TaskBundle) = Bundle().apply {
        putString("TASK_NAME", bundle.name)
        putLong("TASK_ID", bundle.id)
    }

    override fun fromJson(json: Bundle) = TaskBundle(json.getString("TASK_NAME", ""), json.getLong("TASK_ID"))
}
