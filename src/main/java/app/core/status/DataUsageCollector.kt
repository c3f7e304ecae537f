package app.core.status

import android.net.TrafficStats

/** The bytes the device moved since boot, over all networks. */
class DataUsageCollector {
    /**
     * May be TrafficStats.UNSUPPORTED (-1) on devices without these counters.
     */
    fun totalRxBytes() = TrafficStats.getTotalRxBytes()

    fun totalTxBytes() = TrafficStats.getTotalTxBytes()
}
