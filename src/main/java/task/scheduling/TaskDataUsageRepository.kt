/*
 * Declares the single call through which a task's data usage is recorded.
 */
package task.scheduling

import app.data.usage.TaskDataUsage

interface TaskDataUsageRepository {
    fun recordTaskDataUsage(taskDataUsage: TaskDataUsage)
}
