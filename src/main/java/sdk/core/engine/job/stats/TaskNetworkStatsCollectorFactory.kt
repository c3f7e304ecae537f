package sdk.core.engine.job.stats

import android.net.TrafficStats
import android.os.Process
import app.data.usage.TaskDataUsage
import task.scheduling.TaskDataUsageRepository

/** Makes the collector that counts the traffic of one task run. */
class TaskNetworkStatsCollectorFactory(private val taskDataUsageRepository: TaskDataUsageRepository?) {
    fun create(taskName: String, useNr: Boolean) = TaskNetworkStatsCollector(taskName, useNr, taskDataUsageRepository)
}

/** Counts this app's traffic from [start] to [stop] and records it as the task's data usage. */
class TaskNetworkStatsCollector(
    private val taskName: String,
    private val useNr: Boolean,
    private val taskDataUsageRepository: TaskDataUsageRepository?
) {
    private var rx = 0L
    private var tx = 0L

    fun start() {
        // Counts are per app uid, so any other traffic the app makes during the run is counted as
        // well.
        rx = TrafficStats.getUidRxBytes(Process.myUid())
        tx = TrafficStats.getUidTxBytes(Process.myUid())
    }

    /**
     * If start was never called, the baselines are 0 and the uid's whole count since boot is
     * recorded.
     */
    fun stop() {
        // coerceAtLeast(0) keeps a counter reset or an unsupported reading from giving negative
        // usage, e.g. 1,000 then 400 records 0.
        val down = (TrafficStats.getUidRxBytes(Process.myUid()) - rx).coerceAtLeast(0)
        val up = (TrafficStats.getUidTxBytes(Process.myUid()) - tx).coerceAtLeast(0)
        taskDataUsageRepository?.recordTaskDataUsage(
            TaskDataUsage(System.currentTimeMillis(), taskName, 0, 0, if (useNr) "5G" else "", 0, down + up, 0, down, 0, up, 0)
        )
    }
}
