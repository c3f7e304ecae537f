package app.common.config

/** One row of the SDK's debug dump: the table it comes from, the task, a time and the row's details. */
data class TaskSnapshot(
    val name: String,
    val id: Long,
    val taskName: String,
    val time: Long,
    val details: String
)
