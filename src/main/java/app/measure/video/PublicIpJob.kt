/*
 * Asks DevicePublicIpRepository for the public address and, when one comes back, reports it
 * together with the device's local interface addresses as a JSON array string. Without a
 * connection the repository is not asked, and the job reports the same error as when no address
 * comes back.
 */
package app.measure.video

import app.core.measurement.status.NetworkCapability
import app.measure.ip.DevicePublicIpRepository
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONArray
import sdk.core.engine.job.factory.result.PublicIpResult
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import java.net.NetworkInterface

/** Records the public IP the SDK's server sees the device at, with the device's own addresses. */
class PublicIpJob(
    private val devicePublicIpRepository: DevicePublicIpRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val configProvider: ConfigRepository,
    private val networkCapability: NetworkCapability,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.PUBLIC_IP.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // isConnected is checked first, so no lookup is tried while offline.
        val publicIp = if (networkCapability.isConnected()) devicePublicIpRepository.publicIp() else null
        if (publicIp == null) {
            testListener?.onError(jobType, "No public IP")
        } else {
            val time = dateTimeRepository.currentTimeMillis()
            // The local list is built only on success. localIps cuts scope suffixes, so
            // "fe80::1%wlan0" is sent as "fe80::1", and it leaves out interfaces that are down or
            // loopback. The last argument is null here, where IpLocationJob passes its record.
            testListener?.onResult(jobType, PublicIpResult(time, startTime, taskName, jobType, dataEndpoint, time,
                publicIp, localIps(), null))
        }
        finishRun(startTime, taskName)
    }

    /** The addresses of the device's interfaces that are up, loopback left out. */
    private fun localIps(): String = JSONArray(NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }
        .mapNotNull { it.hostAddress?.substringBefore('%') }).toString()
}
