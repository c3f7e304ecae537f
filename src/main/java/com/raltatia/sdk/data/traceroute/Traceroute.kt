package com.raltatia.sdk.data.traceroute

import k.c.a.b.traceroute.TracerouteController
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * Traceroute without root: each TTL is probed with the system ping where the device has one, else
 * with InetAddress.isReachable, which sends its probe with that TTL but learns no address of a
 * router on the way (that hop reports no ip).
 */
class Traceroute : TracerouteController {

    @Volatile
    private var stopped = false
    private var enabled = false

    override fun init(enabled: Boolean): Boolean {
        this.enabled = enabled
        return enabled
    }

    override fun start(
        tracerouteListener: TracerouteListener, destination: String, label: String, flag: Boolean,
        maxHops: Int, probeCount: Int, timeoutMs: Long, delayMs: Long
    ) {
        // Cleared at each start, so a stop before this run does not end it.
        stopped = false
        val address = try {
            InetAddress.getByName(destination)
        } catch (e: Exception) {
            tracerouteListener.onError("Unknown host $destination")
            return
        }
        // Hops are matched against this resolved address to end the run.
        val target = address.hostAddress ?: destination
        for (hop in 1..maxHops) {
            if (stopped) break
            var ip: String? = null
            val times = ArrayList<Double>()
            // A hop's ip is the last reply address among its probes; times holds only probes that
            // got a reply.
            repeat(probeCount) {
                val (replyIp, time) = probe(address, hop, timeoutMs)
                if (replyIp != null) {
                    ip = replyIp
                    times.add(time)
                }
                // The delay also follows each hop's last probe.
                if (delayMs > 0) Thread.sleep(delayMs)
            }
            tracerouteListener.onHop(hop, ip, times.toDoubleArray())
            // Reaching the target ends the run early; running out of hops reports false.
            if (ip == target) {
                tracerouteListener.onFinished(target, true)
                return
            }
        }
        tracerouteListener.onFinished(target, false)
    }

    override fun stop() {
        stopped = true
    }

    /** The replying address and the round trip in ms, or a null address. */
    private fun probe(address: InetAddress, ttl: Int, timeoutMs: Long): Pair<String?, Double> {
        // The first executable path in PING_PATHS, looked up again for every probe.
        val ping = PING_PATHS.firstOrNull { File(it).canExecute() }
        val start = System.nanoTime()
        if (ping == null) {
            val reached = address.isReachable(null, ttl, timeoutMs.toInt())
            return Pair(if (reached) address.hostAddress else null, (System.nanoTime() - start) / 1e6)
        }
        // ping's -W takes whole seconds, at least 1: 2500 ms gives 2, and 300 ms gives 1.
        val seconds = maxOf(1L, TimeUnit.MILLISECONDS.toSeconds(timeoutMs)).toString()
        val process = ProcessBuilder(ping, "-n", "-c", "1", "-t", ttl.toString(), "-W", seconds, address.hostAddress)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        process.waitFor()
        val elapsed = (System.nanoTime() - start) / 1e6
        // No "from" in the output means no reply at this TTL; start then drops the elapsed time.
        val from = FROM.find(output) ?: return Pair(null, elapsed)
        // Ping's own time= value is used; without it, the wall time is used, which includes
        // starting the process.
        val time = TIME.find(output)?.groupValues?.get(1)?.toDouble() ?: elapsed
        return Pair(from.groupValues[1].removeSuffix(":"), time)
    }

    private companion object {
        val PING_PATHS = listOf("/system/bin/ping", "/bin/ping", "/usr/bin/ping")
        // "64 bytes from 127.0.0.1: ..." for a reply, "From 10.0.0.1 ...: Time to live exceeded" for a router
        val FROM = Regex("(?i)from ([0-9a-f.:]+)")
        val TIME = Regex("time=([0-9.]+)")
    }
}
