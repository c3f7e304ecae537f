/*
 * Converts in both directions between stored task_stats rows and TaskDataUsage values, keeping the
 * same order of network fields and six byte counters.
 */
package app.data.usage

import k.c.a.c.json.JsonConverter
import library.sdk.core.common.database.records.TaskStatsRecord

/** Maps a task_stats row to a day's TaskDataUsage (toJson) and a run's usage to a new row (fromJson). */
class TaskDataUsageMapper : JsonConverter<TaskStatsRecord, TaskDataUsage> {

    /**
     * The row's day becomes the timestamp, and its foreground task count becomes foregroundCount.
     * Every byte field goes through toLong.
     */
    override fun toJson(r: TaskStatsRecord) = TaskDataUsage(
        r.consumptionForDay.toLong(), r.taskName, r.networkType, r.networkConnectionType, r.networkGeneration,
        r.foregroundDataUsage.toLong(), r.backgroundDataUsage.toLong(), r.foregroundDownloadDataUsage.toLong(),
        r.backgroundDownloadDataUsage.toLong(), r.foregroundUploadDataUsage.toLong(),
        r.backgroundUploadDataUsage.toLong(), r.foregroundTaskCount
    )

    /**
     * The row id is passed as 0, and the timestamp and byte counts go in as decimal strings. A
     * foregroundCount above 0 makes the counts 1 foreground and 0 background, so 3 gives 1,0;
     * anything else gives 0,1.
     */
    override fun fromJson(u: TaskDataUsage) = TaskStatsRecord(
        0, u.taskName, u.networkType, u.networkConnectionType, u.networkGeneration, u.timestamp.toString(),
        if (u.foregroundCount > 0) 1 else 0, if (u.foregroundCount > 0) 0 else 1,
        u.foregroundDataUsage.toString(), u.backgroundDataUsage.toString(),
        u.foregroundDownloadDataUsage.toString(), u.backgroundDownloadDataUsage.toString(),
        u.foregroundUploadDataUsage.toString(), u.backgroundUploadDataUsage.toString()
    )
}
