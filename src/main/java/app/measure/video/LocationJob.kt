/*
 * Takes one location from LocationRepository, either by waiting for a new fix or by using the
 * stored one, and reports its coordinates, accuracy, fix time and provider as a daily result. The
 * job type is the name given at construction, so this one class can serve under several job types.
 */
package app.measure.video

import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONObject
import sdk.core.engine.job.factory.result.DailyResult
import task.scheduling.DateTimeRepository
import task.scheduling.LocationRepository

/**
 * Records the device's location: a fresh fix when requestFresh is set, else the last one. An
 * invalid fix is not recorded.
 */
class LocationJob(
    private val name: String,
    private val requestFresh: Boolean,
    private val locationRepository: LocationRepository,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // A fresh request waits up to FRESH_TIMEOUT_MS, which is 5 seconds, for a fix.
        val location = if (requestFresh) locationRepository.requestLocation(FRESH_TIMEOUT_MS) else locationRepository.lastLocation()
        // An invalid fix sends neither a result nor an error; the run still ends below.
        if (location.isValid()) {
            val time = dateTimeRepository.currentTimeMillis()
            testListener?.onResult(jobType, DailyResult(time, startTime, taskName, jobType, dataEndpoint, time,
                JSONObject().put("LATITUDE", location.latitude).put("LONGITUDE", location.longitude)
                    .put("ACCURACY", location.accuracy.toDouble()).put("LOCATION_TIME", location.time)
                    .put("LOCATION_PROVIDER", location.provider)))
        }
        finishRun(startTime, taskName)
    }

    private companion object {
        const val FRESH_TIMEOUT_MS = 5_000L
    }
}
