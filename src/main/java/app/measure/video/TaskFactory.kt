/*
 * Builds the background job for a scheduled job name. The JobFactory entry point maps the name to
 * a JobType, and the JobType overload switches on its ordinal to construct one concrete job with
 * the collaborators it needs. Every collaborator comes from a getter that asks serviceLocator anew
 * on each access, except a few taken from the shared SdkServiceLocator plus the fixed version name
 * and protocol version code, so the class keeps no state of its own. The three results-sending
 * ordinals all route through createResultsTask, which varies only the JobType and task-name list
 * handed to ResultsTask.
 */
package app.measure.video

import android.content.Context
import app.core.AppBase
import app.core.AppInfo
import app.permissions.DeviceSdk
import app.core.AppRuntime as SdkServiceLocator
import app.core.crash.CrashReporter
import app.core.measurement.NetworkTools
import app.core.measurement.latency.LatencyMeasurement
import app.core.measurement.status.NetworkCapability
import app.measure.connection.ConnectionSwitcherFactory
import app.measure.data.protocol.ProtocolVersion
import app.measure.ip.DevicePublicIpRepository
import app.measure.speed.SpeedTestConfigMapper
import app.cell.TelephonyFactory
import app.sdk.core.measure.testing.VideoTestFactory as TestFactory
import sdk.core.engine.job.factory.result.LatencyValue as LatencyResultItem
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper as JobIdFactory
import app.task.mapper.Mapper
import task.scheduling.ConfigRepository as ConfigProvider
import task.scheduling.DateTimeRepository
import task.scheduling.LocationRepository
import task.scheduling.SharedJobDataRepository as MeasurementRepository
import com.raltatia.sdk.data.traceroute.Traceroute
import kotlin.NoWhenBranchMatchedException

/**
 * Holds nothing but the locator it was given, so one instance can serve any number of createTask
 * calls, and each call constructs a new job object.
 */
class TaskFactory(val serviceLocator: AppBase) : JobFactory {

    /**
     * Gathers the upload-side collaborators and builds a ResultsTask. jobType and taskNames pass
     * through unchanged, so the caller decides which results are sent. The arguments are
     * positional, so their order here must match the ResultsTask constructor, with jobIdFactory
     * last, as for every job built in this class.
     */
    fun createResultsTask(jobType: JobType, taskNames: List<String>): ResultsTask {
        val apiSecretStore = serviceLocator.apiSecretStore()
        val crashReporter = this.crashReporter
        val dateTimeRepository = this.dateTimeRepository
        val jobIdFactory = this.jobIdFactory
        val jobResultsUploader = serviceLocator.jobResultsUploader()
        val privacyRepository = serviceLocator.privacyRepository()
        val sdkProcessChecker = serviceLocator.sdkProcessChecker()
        val jobResultRepository = serviceLocator.jobResultRepository()
        val configProvider = this.configProvider
        return ResultsTask(
            apiSecretStore,
            privacyRepository,
            jobResultsUploader,
            crashReporter,
            dateTimeRepository,
            sdkProcessChecker,
            jobResultRepository,
            configProvider,
            taskNames,
            jobType,
            jobIdFactory
        )
    }

    /**
     * Read only by the speed, download and upload jobs.
     */
    val connectionSwitcherFactory: ConnectionSwitcherFactory
        get() = serviceLocator.connectionSwitcherFactory()

    /**
     * Handed to the speed, download, upload, UDP, SDK info and traceroute jobs.
     */
    val context: Context
        get() = serviceLocator.context()

    val crashReporter: CrashReporter
        get() = serviceLocator.crashReporter()

    // Version code of the newest protocol version
    val sdkVersionCode: Int
        get() = ProtocolVersion.values().last().version

    val dateTimeRepository: DateTimeRepository
        get() = serviceLocator.dateTimeRepository()

    /**
     * Read by the device info, public IP and IP location jobs.
     */
    val devicePublicIpRepository: DevicePublicIpRepository
        get() = serviceLocator.devicePublicIpRepository()

    val deviceSdk: DeviceSdk
        get() = serviceLocator.deviceSdk()

    // Branches follow the declaration order of JobType
    fun createTask(type: JobType, taskName: String): BackgroundJob = when (type.ordinal) {
        // Because dispatch is by ordinal rather than by constant, inserting or reordering JobType
        // constants moves every later branch onto a different job with no compile error.
        0 -> {
            // Shared locator instance, not serviceLocator
            val configUpdater = SdkServiceLocator.configUpdater()
            // Built from only the updater, the clock and the id factory.
            ConfigUpdateJob(configUpdater, dateTimeRepository, jobIdFactory)
        }
        // Each local is fetched once, in the order written, and then passed positionally. The
        // argument order below differs from the order of the locals, so a new input must be placed
        // according to the DeviceInfoJob parameter list, not according to where its local sits.
        1 -> {
            val deviceSdk = this.deviceSdk
            val deviceApi = serviceLocator.deviceApi()
            val appInfo = this.appInfo
            val locationRepository = this.locationRepository
            val configProvider = this.configProvider
            val networkTypeProvider = serviceLocator.networkTypeProvider()
            val cellConfig = serviceLocator.cellConfig()
            val consentListeners = serviceLocator.consentListeners()
            val telephonyFactory = this.telephonyFactory
            val permissionChecker = serviceLocator.permissionChecker()
            val deviceSettings = serviceLocator.deviceSettings()
            // The fixed version name and the protocol version code travel together into this job,
            // the dependency info job and the SDK info job.
            val sdkVersionName = this.sdkVersionName
            val sdkVersionCode = this.sdkVersionCode
            val networkStatusProvider = serviceLocator.networkStatusProvider()
            val fiveGFieldDataCollectorFactory = serviceLocator.fiveGFieldDataCollectorFactory()
            val wifiStatus = serviceLocator.wifiStatus()
            val dhcpStatus = serviceLocator.dhcpStatus()
            val dateTimeRepository = this.dateTimeRepository
            val networkCapability = this.networkCapability
            val batteryStatus = serviceLocator.batteryStatus()
            val deviceStatusRepository = serviceLocator.deviceStatusRepository()
            val lteReflectionCollectorFactory = serviceLocator.lteReflectionCollectorFactory()
            val screenStatus = serviceLocator.screenStatus()
            val esimStatusFactory = serviceLocator.esimStatusFactory()
            val devicePublicIpRepository = this.devicePublicIpRepository
            val cellInfoRepository = serviceLocator.cellInfoRepository()
            val jobIdFactory = this.jobIdFactory
            val dataUsageCollector = serviceLocator.dataUsageCollector()
            DeviceInfoJob(
                deviceSdk,
                deviceApi,
                appInfo,
                locationRepository,
                configProvider,
                networkTypeProvider,
                cellConfig,
                consentListeners,
                telephonyFactory,
                permissionChecker,
                deviceSettings,
                sdkVersionName,
                sdkVersionCode,
                networkStatusProvider,
                fiveGFieldDataCollectorFactory,
                wifiStatus,
                dhcpStatus,
                dateTimeRepository,
                networkCapability,
                batteryStatus,
                deviceStatusRepository,
                lteReflectionCollectorFactory,
                screenStatus,
                esimStatusFactory,
                devicePublicIpRepository,
                cellInfoRepository,
                dataUsageCollector,
                jobIdFactory
            )
        }
        // DependencyInfoJob takes sdkVersionCode before sdkVersionName, the reverse of the local
        // order. Swapping the two would not compile only because one is an Int and the other a
        // String.
        2 -> {
            val appInfo = this.appInfo
            val deviceSdk = this.deviceSdk
            val dateTimeRepository = this.dateTimeRepository
            val jobIdFactory = this.jobIdFactory
            val sdkVersionName = this.sdkVersionName
            val sdkVersionCode = this.sdkVersionCode
            val telephonyFactory = this.telephonyFactory
            val permissionChecker = serviceLocator.permissionChecker()
            // Taken from the shared SdkServiceLocator rather than from serviceLocator.
            val dependencyVersion = SdkServiceLocator.dependencyVersion()
            DependencyInfoJob(
                appInfo,
                deviceSdk,
                sdkVersionCode,
                sdkVersionName,
                dateTimeRepository,
                telephonyFactory,
                permissionChecker,
                dependencyVersion,
                jobIdFactory
            )
        }
        // Combined speed test: unlike the download and upload jobs it also takes
        // speedMeasurementResultMapper, and it receives neither dateTimeRepository nor
        // crashReporter.
        3 -> {
            val context = this.context
            val testFactory = this.testFactory
            val telephonyFactory = this.telephonyFactory
            val configProvider = this.configProvider
            val jobIdFactory = this.jobIdFactory
            val speedTestConfigMapper = this.speedTestConfigMapper
            val latencyResultItemMapper = this.latencyResultItemMapper
            val measurementRepository = this.measurementRepository
            val speedMeasurementResultMapper = serviceLocator.speedMeasurementResultMapper()
            val connectionSwitcherFactory = this.connectionSwitcherFactory
            SpeedTestJob(
                context,
                testFactory,
                speedTestConfigMapper,
                latencyResultItemMapper,
                speedMeasurementResultMapper,
                measurementRepository,
                telephonyFactory,
                configProvider,
                connectionSwitcherFactory,
                jobIdFactory
            )
        }
        // Download and upload take the same eleven inputs in different orders. Here the two
        // mappers come right after testFactory, followed by measurementRepository,
        // telephonyFactory and configProvider.
        4 -> {
            val context = this.context
            val testFactory = this.testFactory
            val telephonyFactory = this.telephonyFactory
            val configProvider = this.configProvider
            val dateTimeRepository = this.dateTimeRepository
            val jobIdFactory = this.jobIdFactory
            val speedTestConfigMapper = this.speedTestConfigMapper
            val latencyResultItemMapper = this.latencyResultItemMapper
            val measurementRepository = this.measurementRepository
            val connectionSwitcherFactory = this.connectionSwitcherFactory
            val crashReporter = this.crashReporter
            DownloadSpeedJob(
                context,
                testFactory,
                speedTestConfigMapper,
                latencyResultItemMapper,
                measurementRepository,
                telephonyFactory,
                configProvider,
                dateTimeRepository,
                connectionSwitcherFactory,
                crashReporter,
                jobIdFactory
            )
        }
        // Upload puts configProvider and telephonyFactory right after testFactory, ahead of the
        // mappers. Keep this order when editing, since it differs from the download branch above.
        5 -> {
            val context = this.context
            val testFactory = this.testFactory
            val configProvider = this.configProvider
            val telephonyFactory = this.telephonyFactory
            val speedTestConfigMapper = this.speedTestConfigMapper
            val latencyResultItemMapper = this.latencyResultItemMapper
            val dateTimeRepository = this.dateTimeRepository
            val jobIdFactory = this.jobIdFactory
            val measurementRepository = this.measurementRepository
            val crashReporter = this.crashReporter
            val connectionSwitcherFactory = this.connectionSwitcherFactory
            UploadSpeedJob(
                context,
                testFactory,
                configProvider,
                telephonyFactory,
                speedTestConfigMapper,
                latencyResultItemMapper,
                measurementRepository,
                dateTimeRepository,
                connectionSwitcherFactory,
                crashReporter,
                jobIdFactory
            )
        }
        // Sends with no task names. For example, ordinal 6 yields a ResultsTask with taskNames =
        // emptyList() and jobType = SEND_RESULTS, and the incoming taskName is ignored.
        6 -> createResultsTask(JobType.SEND_RESULTS, emptyList())
        // Always uses the single name "daily" together with SEND_DAILY_RESULTS, whatever taskName
        // was passed.
        7 -> createResultsTask(JobType.SEND_DAILY_RESULTS, listOf("daily"))
        // The only branch that reads taskName: a call with taskName "t" yields a ResultsTask for
        // SEND_RESULTS with taskNames ["t"].
        8 -> createResultsTask(JobType.SEND_RESULTS, listOf(taskName))
        // Two ordinals share this branch and differ only in the label, since the job is named with
        // type.name. Both pass true as the second argument, where ordinal 10 passes false.
        9, 11 -> {
            val name = type.name
            val jobIdFactory = this.jobIdFactory
            val locationRepository = this.locationRepository
            val dateTimeRepository = this.dateTimeRepository
            LocationJob(name, true, locationRepository, dateTimeRepository, jobIdFactory)
        }
        10 -> {
            val name = type.name
            val jobIdFactory = this.jobIdFactory
            val locationRepository = this.locationRepository
            val dateTimeRepository = this.dateTimeRepository
            LocationJob(name, false, locationRepository, dateTimeRepository, jobIdFactory)
        }
        // UDP test receives throttleSettings but not throttle, while the traceroute job below
        // takes both.
        12 -> {
            val context = this.context
            val testFactory = this.testFactory
            val dateTimeRepository = this.dateTimeRepository
            val jobIdFactory = this.jobIdFactory
            val telephonyFactory = this.telephonyFactory
            val throttleSettings = serviceLocator.throttleSettings()
            val measurementRepository = this.measurementRepository
            val crashReporter = this.crashReporter
            UdpTestJob(
                context,
                testFactory,
                dateTimeRepository,
                throttleSettings,
                telephonyFactory,
                crashReporter,
                measurementRepository,
                jobIdFactory
            )
        }
        // Reads the getters inline instead of through locals. Each property is still fetched from
        // serviceLocator while the argument list is evaluated left to right.
        13 -> VideoMeasurementJob(
            testFactory,
            serviceLocator.videoMeasurementResultMapper(),
            dateTimeRepository,
            measurementRepository,
            jobIdFactory
        )
        // The fetcher, result processor and headless player come from SdkServiceLocator, while the
        // repository, crash reporter and id factory come through this class's getters.
        14 -> {
            val videoResourceFetcher = SdkServiceLocator.videoResourceFetcher()
            val measurementRepository = this.measurementRepository
            val videoTestResultProcessor = SdkServiceLocator.videoTestResultProcessor()
            val jobIdFactory = this.jobIdFactory
            val headlessVideoPlayer = SdkServiceLocator.headlessVideoPlayer()
            val crashReporter = this.crashReporter
            VideoTestJob(
                videoResourceFetcher,
                measurementRepository,
                videoTestResultProcessor,
                headlessVideoPlayer,
                crashReporter,
                jobIdFactory
            )
        }
        // Shares devicePublicIpRepository and networkCapability with the device info job, and
        // configProvider with several others.
        15 -> {
            val devicePublicIpRepository = this.devicePublicIpRepository
            val dateTimeRepository = this.dateTimeRepository
            val configProvider = this.configProvider
            val jobIdFactory = this.jobIdFactory
            val networkCapability = this.networkCapability
            PublicIpJob(devicePublicIpRepository, dateTimeRepository, configProvider, networkCapability, jobIdFactory)
        }
        // The positional order here is name, appInfo, code, not the code-then-name order used by
        // DependencyInfoJob.
        16 -> {
            val context = this.context
            val dateTimeRepository = this.dateTimeRepository
            val deviceSdk = this.deviceSdk
            val sdkVersionCode = this.sdkVersionCode
            val sdkVersionName = this.sdkVersionName
            val appInfo = this.appInfo
            val jobIdFactory = this.jobIdFactory
            SdkInfoJob(context, dateTimeRepository, deviceSdk, sdkVersionName, appInfo, sdkVersionCode, jobIdFactory)
        }
        // Traceroute and NetworkTools are constructed fresh on every call rather than obtained
        // from a locator.
        17 -> TracerouteJob(
            context,
            dateTimeRepository,
            Traceroute(),
            NetworkTools(),
            serviceLocator.throttle(),
            serviceLocator.throttleSettings(),
            telephonyFactory,
            measurementRepository,
            crashReporter,
            jobIdFactory
        )
        // Combines the location and public IP repositories with the clock, all read inline from
        // the getters.
        18 -> IpLocationJob(dateTimeRepository, locationRepository, devicePublicIpRepository, jobIdFactory)
        // Its jobResultRepository comes from SdkServiceLocator, whereas createResultsTask takes
        // one from serviceLocator.
        19 -> JobResultCleanupJob(SdkServiceLocator.jobResultRepository(), dateTimeRepository, jobIdFactory)
        // Ordinal 20 is the highest one handled. Any higher ordinal reaches the else branch and
        // throws NoWhenBranchMatchedException, so a new JobType constant needs its own branch
        // here.
        20 -> DataUsageJob(SdkServiceLocator.dataUsageRepository(), dateTimeRepository, jobIdFactory)
        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * An unknown jobName gives null instead of throwing, so callers must handle a missing job. A
     * known name is dispatched through the ordinal switch, which still throws for a constant that
     * has no branch.
     */
    override fun createTask(jobName: String, taskName: String): BackgroundJob? {
        val type = JobType.fromName(jobName)
        if (type != null) {
            return createTask(type, taskName)
        }
        return null
    }

    /**
     * Passed as the final argument to every job and task built here.
     */
    val jobIdFactory: JobIdFactory
        get() = serviceLocator.jobIdFactory()

    /**
     * Converts latency measurement results into result items for the speed, download and upload
     * jobs.
     */
    val latencyResultItemMapper: Mapper<LatencyMeasurement.Result, LatencyResultItem>
        get() = serviceLocator.latencyResultItemMapper()

    val locationRepository: LocationRepository
        get() = serviceLocator.locationRepository()

    /**
     * Read by the device info and public IP jobs.
     */
    val networkCapability: NetworkCapability
        get() = serviceLocator.networkCapability()

    val configProvider: ConfigProvider
        get() = serviceLocator.configProvider()

    val appInfo: AppInfo
        get() = serviceLocator.appInfo()

    /**
     * The one input not taken from any locator: a fixed string returned on every read and given to
     * the device info, dependency info and SDK info jobs.
     */
    val sdkVersionName: String
        get() = "78.5.11"

    /**
     * Given to the speed, download, upload, UDP, both video and traceroute jobs.
     */
    val measurementRepository: MeasurementRepository
        get() = serviceLocator.measurementRepository()

    val speedTestConfigMapper: SpeedTestConfigMapper
        get() = serviceLocator.speedTestConfigMapper()

    /**
     * Given to the device info, dependency info, speed, download, upload, UDP and traceroute jobs.
     */
    val telephonyFactory: TelephonyFactory
        get() = serviceLocator.telephonyFactory()

    /**
     * Used by the speed, download, upload, UDP and video measurement jobs, but not by the video
     * test job, which gets its player and fetcher from SdkServiceLocator.
     */
    val testFactory: TestFactory
        get() = serviceLocator.testFactory()
}
