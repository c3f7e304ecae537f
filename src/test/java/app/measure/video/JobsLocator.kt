package app.measure.video

import android.app.Application
import app.core.AppBase
import app.core.measurement.NetworkTools
import com.raltatia.sdk.data.traceroute.Traceroute
import k.c.a.c.speedtest.BackgroundJob
import library.sdk.core.common.database.records.JobResultRecord
import org.junit.Assert.fail

/**
 * The app's locator with the jobs of issues 13 and 14 built the way TaskFactory builds them (its
 * `when` branches, on this locator), until TaskFactory itself can join the build.
 */
class JobsLocator(app: Application) : AppBase() {
    init {
        setApplication(app)
    }

    override fun jobFactory() = JobFactory { name, _ -> JobType.fromName(name)?.let { create(it) } }

    private fun create(type: JobType): BackgroundJob? = when (type) {
        JobType.CONFIG_UPDATE -> ConfigUpdateJob(configUpdater(), dateTimeRepository(), jobIdFactory())
        JobType.DEVICE_INFO -> DeviceInfoJob(deviceSdk(), deviceApi(), appInfo(), locationRepository(), configProvider(),
            networkTypeProvider(), cellConfig(), consentListeners(), telephonyFactory(), permissionChecker(), deviceSettings(),
            "78.5.11", SDK_CODE, networkStatusProvider(), fiveGFieldDataCollectorFactory(), wifiStatus(), dhcpStatus(),
            dateTimeRepository(), networkCapability(), batteryStatus(), deviceStatusRepository(), lteReflectionCollectorFactory(),
            screenStatus(), esimStatusFactory(), devicePublicIpRepository(), cellInfoRepository(), dataUsageCollector(),
            jobIdFactory())
        JobType.DEPENDENCY_INFO -> DependencyInfoJob(appInfo(), deviceSdk(), SDK_CODE, "78.5.11", dateTimeRepository(),
            telephonyFactory(), permissionChecker(), dependencyVersion(), jobIdFactory())
        JobType.LOCATION -> LocationJob(type.name, true, locationRepository(), dateTimeRepository(), jobIdFactory())
        JobType.CACHED_LOCATION -> LocationJob(type.name, false, locationRepository(), dateTimeRepository(), jobIdFactory())
        JobType.UDP -> UdpTestJob(context(), testFactory(), dateTimeRepository(), throttleSettings(), telephonyFactory(),
            crashReporter(), measurementRepository(), jobIdFactory())
        JobType.PUBLIC_IP -> PublicIpJob(devicePublicIpRepository(), dateTimeRepository(), configProvider(),
            networkCapability(), jobIdFactory())
        JobType.SDK_INFO -> SdkInfoJob(context(), dateTimeRepository(), deviceSdk(), "78.5.11", appInfo(), SDK_CODE, jobIdFactory())
        JobType.TRACEROUTE -> TracerouteJob(context(), dateTimeRepository(), Traceroute(), NetworkTools(), throttle(),
            throttleSettings(), telephonyFactory(), measurementRepository(), crashReporter(), jobIdFactory())
        JobType.IP_LOCATION -> IpLocationJob(dateTimeRepository(), locationRepository(), devicePublicIpRepository(), jobIdFactory())
        JobType.JOB_RESULT_CLEANUP -> JobResultCleanupJob(jobResultRepository(), dateTimeRepository(), jobIdFactory())
        JobType.DATA_USAGE -> DataUsageJob(dataUsageRepository(), dateTimeRepository(), jobIdFactory())
        else -> null
    }

    /** Runs the jobs now as one task through the task manager; returns the stored results once it has ended. */
    fun run(taskName: String, vararg jobs: String, waitFor: String = jobs.last()): List<JobResultRecord> {
        taskManager().runNow(taskName, taskName, jobs.toList())
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            val results = jobResultRepository().getResults()
            if (results.any { it.job_type == waitFor } && taskManager().runningTasks.isEmpty()) return results
            Thread.sleep(50)
        }
        fail("No $waitFor result")
        return emptyList()
    }

    private companion object {
        /** TaskFactory's ProtocolVersion.values().last().version; ProtocolVersion is not in the tree. */
        const val SDK_CODE = 1
    }
}
