package task.scheduling

import java.util.Collections

/** The tasks that finished for good since the last reset (the SDK's state monitor). */
class CompletedTasksRepository {
    /**
     * Held in memory only, so a new process starts with it empty, as after reset().
     */
    private val completed = Collections.synchronizedSet(HashSet<String>())

    fun isCompleted(taskName: String) = taskName in completed

    fun markCompleted(taskName: String) {
        completed.add(taskName)
    }

    fun reset() = completed.clear()
}
