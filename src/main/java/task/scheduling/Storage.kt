package task.scheduling

import app.common.config.TaskSnapshot

/** The SDK's stored tasks and job results, as a debug dump. */
interface Storage {
    fun getTaskRecords(): List<TaskSnapshot>
}
