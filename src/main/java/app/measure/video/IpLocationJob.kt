/*
 * Reads the public-address record held by DevicePublicIpRepository and reports it as one result,
 * or as an error when there is none. super.runTest comes first and finishRun last on both paths,
 * so the run is always closed.
 */
package app.measure.video

import app.measure.ip.DevicePublicIpRepository
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import sdk.core.engine.job.factory.result.PublicIpResult
import task.scheduling.DateTimeRepository
import task.scheduling.LocationRepository

/** Records what the SDK's server tells of the device's public address and where it is. */
class IpLocationJob(
    private val dateTimeRepository: DateTimeRepository,
    private val locationRepository: LocationRepository,
    private val devicePublicIpRepository: DevicePublicIpRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.IP_LOCATION.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val location = devicePublicIpRepository.ipLocation()
        if (location == null) {
            testListener?.onError(jobType, "No IP location")
        } else {
            val time = dateTimeRepository.currentTimeMillis()
            // The ip field takes the record's "ip" value, or null when that value is missing or
            // empty, since optString gives "" in that case. The full record goes in as its JSON
            // text.
            testListener?.onResult(jobType, PublicIpResult(time, startTime, taskName, jobType, dataEndpoint, time,
                location.optString("ip").takeIf { it.isNotEmpty() }, null, location.toString()))
        }
        finishRun(startTime, taskName)
    }
}
