package task.scheduling

import java.util.concurrent.ConcurrentHashMap

/** What one job of a run learns for the jobs after it, keyed by the run's start time. */
class SharedJobDataRepository {
    private val values = ConcurrentHashMap<String, String>()

    fun saveHost(startTime: Long, host: String) = put(startTime, "host", host)
    fun saveIp(startTime: Long, ip: String) = put(startTime, "ip", ip)
    fun recordIpv6(startTime: Long, ipv6: String) = put(startTime, "ipv6", ipv6)
    fun recordUserAgent(startTime: Long, userAgent: String) = put(startTime, "user_agent", userAgent)

    private fun put(startTime: Long, key: String, value: String) {
        // Keys join start time and field, such as "1000:host", so runs with different start times
        // never overwrite each other.
        values["$startTime:$key"] = value
    }
}
