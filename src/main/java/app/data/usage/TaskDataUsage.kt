package app.data.usage

/** Data one task run used, in bytes, on one network; foregroundCount > 0 marks a run in the foreground. */
data class TaskDataUsage(
    val timestamp: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: String,
    val foregroundDataUsage: Long,
    val backgroundDataUsage: Long,
    val foregroundDownloadDataUsage: Long,
    val backgroundDownloadDataUsage: Long,
    val foregroundUploadDataUsage: Long,
    val backgroundUploadDataUsage: Long,
    val foregroundCount: Int
)
