/*
 * An immutable stored job result: its task, job type, time and data.
 */
package library.sdk.core.common.database.records

data class JobResultRecord(
    val id: Long,
    val task_id: Long,
    val task_name: String,
    val job_type: String,
    val time_in_millis: Long,
    val data: String
)
