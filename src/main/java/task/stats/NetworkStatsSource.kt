package task.stats

/** Where a run's traffic is counted from. */
enum class NetworkStatsSource { DEFAULT }
