/*
 * Serves as the SDK's service locator, and setApplication must run before any getter that needs
 * the Application. All shared parts live in one Parts object. Those declared lazy are built on
 * first access and then reused, so every caller gets the same instance until setApplication is
 * given a different Application, which swaps in a fresh Parts. Getters written as constructor
 * calls, such as configFetchTask or cellInfoRepository, return a new object on each call instead.
 * It also fans result events out to the registered callbacks and sends the app's visibility to the
 * SDK as a scheduled command.
 */
package app.core

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.core.crash.CrashReporter
import app.cell.CellInfoRepository
import app.cell.CellInfoUpdaterFactory
import app.cell.ExecutorFactory
import app.cell.NetworkTypeResolver
import app.core.status.BatteryStatus
import app.core.status.DataUsageCollector
import app.core.status.DeviceSettings
import app.core.status.DeviceStatusRepository
import app.core.status.DhcpStatus
import app.core.status.EsimStatusFactory
import app.core.status.FiveGFieldDataCollectorFactory
import app.core.status.LteReflectionCollectorFactory
import app.core.status.ScreenStatus
import app.core.status.WifiStatus
import app.sdk.main.core.executor.DirectExecutor
import app.sdk.main.core.telephony.nr.NrStateMatcher
import k.c.a.c.config.BackgroundConfig
import org.json.JSONObject
import app.cell.TelephonyFactory
import app.core.measurement.status.NetworkCapability
import app.core.storage.keyvalue.KeyValueRepository
import app.core.util.Throttle
import app.core.util.ThrottleSettings
import app.data.store.ConfigRepositoryImpl
import app.data.store.JobResultSnapshotMapper
import app.data.store.KeyValueStoreImpl
import app.data.store.TaskDataUsageRepositoryImpl
import app.data.store.TaskEntitySnapshotMapper
import app.data.store.TaskSnapshotRepositoryImpl
import app.data.usage.TaskDataUsageMapper
import app.dependency.DependencyVersion
import app.measure.ip.DevicePublicIpRepository
import app.sdk.core.measure.testing.VideoTestFactory
import app.permissions.DeviceSdk
import app.sdk.init.ResultHandler
import app.sdk.init.SdkProcessChecker
import app.sdk.init.network.Endpoints
import app.sdk.init.network.NetworkFactory
import app.sdk.main.common.permission.PermissionChecker
import app.dependency.DependenciesChecker
import app.dependency.PlayerDependencies
import app.measure.connection.ConnectionSwitcherFactory
import app.measure.speed.SpeedTestConfigMapper
import app.measure.video.JobFactory
import app.measure.video.TaskFactory
import app.measure.video.jobSettings
import app.common.video.HeadlessVideoPlayer
import app.common.video.VideoResourceFetcher
import app.common.video.VideoTestResultProcessor
import app.core.measurement.NetworkTools
import app.sdk.core.engine.measurement.video.VideoMeasurementResultMapper
import app.measure.video.result.LatencyResultItemMapper
import app.sdk.main.service.visibility.AppVisibilityRepository
import app.store.tables.BroadcastReceiverTable
import app.store.tables.JobResultTable
import app.store.tables.KeyValueTable
import app.store.tables.TaskStatsTable
import app.store.tables.TaskTable
import app.store.tables.TriggerTable
import app.task.data.TaskBundleMapper
import app.task.schedule.AlarmTaskScheduler
import app.task.schedule.ApplicationLifecycleListener
import app.task.schedule.CommandBundleCreator
import app.task.schedule.ExecutorTaskScheduler
import app.task.schedule.CommandType
import app.task.schedule.TaskScheduler
import common.util.putEnum
import k.c.a.b.trigger.TriggerFactory
import k.c.a.c.database.DatabaseDao
import k.c.a.c.database.SdkDatabaseHelper
import k.c.a.c.database.SqliteDatabaseDao
import k.c.a.c.json.LatencyResultMapper
import k.c.a.c.json.LatencyValueMapper
import k.c.a.c.json.ScheduleConfigMapper
import k.c.a.c.json.ScheduledTaskFactory
import k.c.a.c.mainthread.MainThreadExecutor
import k.c.a.c.speedtest.SpeedTestHelper
import sdk.core.engine.job.stats.TaskNetworkStatsCollectorFactory
import sdk.core.engine.platform.device.status.system.SystemStatus
import sdk.network.NetworkStateRepository
import sdk.network.NetworkTrafficRepository
import k.c.a.c.speedtest.RemoteCallback
import k.c.a.c.speedtest.ResultCallback
import k.c.a.c.speedtest.TestResult
import task.Secrets
import task.data.json.ConfigMapper
import task.data.json.TaskEntityMapper
import task.execution.BackoffPolicy
import task.execution.ConfigFetchTask
import task.execution.CrossTaskDelayChecker
import task.execution.TaskConfigScheduler
import task.execution.TaskExecutionDecider
import task.execution.TaskManager
import task.schedule.ScheduleMechanisms
import task.scheduling.ApiSecretStore
import task.scheduling.CompletedTasksRepository
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.LocationRepository
import task.scheduling.JobResultRepository
import task.scheduling.PrivacyRepository
import task.scheduling.SharedJobDataRepository
import task.scheduling.Storage
import task.scheduling.TaskDataUsageRepository
import task.scheduling.TaskRepository
import task.scheduling.TaskStore
import task.trigger.ActivityBinder
import task.trigger.TriggerChecker
import app.telemetry.snapshot.CoreResultItemMapper
import app.telemetry.snapshot.DailyResultUploadMapper
import app.telemetry.snapshot.DeviceInstallationInfoMapper
import app.telemetry.snapshot.DownloadSpeedResultMapper
import app.telemetry.snapshot.JobResultsUploader
import app.telemetry.snapshot.LatencyResultUploadMapper
import app.telemetry.snapshot.PublicIpResultUploadMapper
import app.telemetry.snapshot.ReflectionResultUploadMapper
import app.telemetry.snapshot.ReportUploadMapper
import app.telemetry.snapshot.SpeedResultMapper
import app.telemetry.snapshot.TracerouteMapper
import app.telemetry.snapshot.UdpMapper
import app.telemetry.snapshot.UploadSpeedMapper
import app.telemetry.snapshot.VideoSpeedMapper
import k.c.a.c.json.ResultMappers
import k.c.a.c.json.TracerouteResultMapper
import k.c.a.c.json.UdpResultMapper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The SDK's locator: builds each part once, on first use, for the application it is given. */
open class AppBase {

    /**
     * Set only by setApplication. Reading context() or any lazy part that uses it before then
     * throws, as lateinit does.
     */
    private lateinit var application: Application

    /**
     * Replaced as a whole when the Application changes, so the parts built for the old one are
     * dropped together instead of being mixed with new ones.
     */
    private var parts = Parts()

    fun setApplication(application: Application) {
        // Passing the same Application again keeps the built parts, and only a different instance
        // (checked by identity) resets them. On the first call nothing is initialised yet, so the
        // Parts created with this object is kept.
        if (this::application.isInitialized && this.application !== application) {
            parts = Parts()
        }
        this.application = application
    }

    /**
     * Throws if setApplication has not run yet.
     */
    fun context(): Context = application

    /** The parts built for one application; a new application gets new parts. */
    private inner class Parts {
        /**
         * The tables are plain values created with Parts, so the database helper and the
         * repositories that query them share the same table instances.
         */
        val keyValueTable = KeyValueTable()
        val taskStatsTable = TaskStatsTable()
        val jobResultTable = JobResultTable()
        /**
         * The two TaskTable instances differ only in their table name. Both go to the task store
         * and to the snapshot repository.
         */
        val currentlyRunningTable = TaskTable("currently_running_tasks")
        val scheduledTable = TaskTable("scheduled_tasks")

        /**
         * Lazy, so the database is opened only when a repository first needs it. The helper gets
         * all seven tables together here.
         */
        val databaseDao: DatabaseDao by lazy {
            val tables = listOf(keyValueTable, taskStatsTable, jobResultTable, currentlyRunningTable, scheduledTable,
                TriggerTable(), BroadcastReceiverTable())
            SqliteDatabaseDao(SdkDatabaseHelper(application, tables))
        }
        /**
         * The task store, secret store, privacy repository and installation info all share this
         * one store and so the same database.
         */
        val keyValueRepository by lazy { KeyValueStoreImpl(databaseDao, keyValueTable) }
        val configJsonParser = ConfigMapper()
        val logger = Logger()
        val crashReporter = CrashReporter()
        val dateTimeRepository = DateTimeRepository()
        val triggerFactory = TriggerFactory()
        /**
         * Receives the locator itself, not Parts, so it reaches other parts through the public
         * getters.
         */
        val configRepository by lazy { ConfigRepositoryImpl(this@AppBase) }
        /**
         * The mapper gets the same triggerFactory that the scheduler, the decider, the delay
         * checker and the task factory use.
         */
        val taskRepository by lazy {
            TaskStore(databaseDao, TaskEntityMapper(triggerFactory), currentlyRunningTable, scheduledTable, keyValueRepository)
        }
        /**
         * The trailing lambda calls taskManager.start(). Because taskManager is itself lazy and
         * needs this scheduler, the lambda looks it up only when invoked. This lets the two lazies
         * be built without either one needing the other first.
         */
        val taskConfigScheduler by lazy {
            TaskConfigScheduler(configRepository, taskRepository, triggerFactory, dateTimeRepository) { taskManager.start() }
        }
        val jobResultRepository by lazy { JobResultRepository(databaseDao, jobResultTable, dateTimeRepository) }
        val sharedJobDataRepository = SharedJobDataRepository()
        val completedTasksRepository = CompletedTasksRepository()
        val networkStateRepository by lazy { NetworkStateRepository(application) }
        val triggerChecker by lazy { TriggerChecker(application, networkStateRepository) }
        /**
         * Takes many other parts, and most of them are lazy, so the first read of decider builds
         * them in turn. BackoffPolicy is given the locator itself.
         */
        val decider by lazy {
            TaskExecutionDecider(processChecker, triggerChecker, taskRepository, completedTasksRepository, dateTimeRepository,
                BackoffPolicy(this@AppBase), jobResultRepository, consentRepository, configRepository,
                ScheduleMechanisms(dateTimeRepository), NetworkTrafficRepository(), DependenciesChecker(PlayerDependencies()),
                CrossTaskDelayChecker(configRepository, triggerChecker, triggerFactory, taskRepository, dateTimeRepository))
        }
        /**
         * Calls the locator's open jobFactory() at first access, so a subclass's override is what
         * the task factory receives.
         */
        val scheduledTaskFactory by lazy {
            ScheduledTaskFactory(dateTimeRepository, triggerFactory, jobFactory(), jobResultRepository,
                ScheduleConfigMapper(dateTimeRepository), sharedJobDataRepository, consentRepository, SystemStatus(),
                TaskNetworkStatsCollectorFactory(taskDataUsageRepository), taskDataUsageRepository, configRepository)
        }
        /**
         * Built around the system alarm service. The task manager gets it alongside the executor
         * scheduler.
         */
        val alarmTaskScheduler by lazy {
            AlarmTaskScheduler(application, SdkVersion(), application.getSystemService(Context.ALARM_SERVICE) as AlarmManager,
                TaskBundleMapper(), CommandBundleCreator())
        }
        /**
         * The cached pool grows threads as needed and reuses idle ones, unlike the single-thread
         * executor further down.
         */
        val executorTaskScheduler by lazy { ExecutorTaskScheduler(Executors.newCachedThreadPool(), dateTimeRepository) }
        /**
         * The explicit type is needed because taskConfigScheduler's lambda refers to this property
         * and this property needs that scheduler. Without the type, Kotlin cannot infer the two
         * mutually recursive lazies.
         */
        val taskManager: TaskManager by lazy {
            TaskManager(application, taskConfigScheduler, taskRepository, configRepository, scheduledTaskFactory, decider,
                executorTaskScheduler, alarmTaskScheduler, completedTasksRepository, dateTimeRepository)
        }
        /**
         * Copy-on-write, so listeners can be added or removed while another thread iterates.
         * consentListeners() hands out this same live list.
         */
        val consentListeners = CopyOnWriteArrayList<ConsentListener>()
        val backgroundLocator by lazy { BackgroundLocator(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager) }
        /**
         * Not built here. It is set from outside through the appVisibilityRepository property and
         * stays null until then.
         */
        var appVisibilityRepository: AppVisibilityRepository? = null
        val activityBinder = ActivityBinder()
        val taskDataUsageRepository by lazy { TaskDataUsageRepositoryImpl(databaseDao, TaskDataUsageMapper(), taskStatsTable) }
        /**
         * Reads the same running, scheduled and job-result tables that the task store and the
         * result repository write.
         */
        val taskSnapshotRepository by lazy {
            TaskSnapshotRepositoryImpl(databaseDao, TaskEntitySnapshotMapper(), JobResultSnapshotMapper(),
                currentlyRunningTable, scheduledTable, jobResultTable)
        }
        /**
         * Built at the first upload. It gathers device details into a profile, adds one upload
         * mapper per result kind, and maps each job type name to the reader of its stored results.
         * It sends to endpoints.results.
         */
        val jobResultsUploader by lazy {
            val profile = DeviceProfile(telephonyFactory.create(), appInfo, apiSecretStore, DeviceIdHasher(),
                InstallationInfoRepository(keyValueRepository), DeviceHardware(), configRepository, GooglePlayRepository(application),
                locationRepository, permissionChecker)
            val reportUploadMapper = ReportUploadMapper(SpeedResultMapper(), DownloadSpeedResultMapper(), UploadSpeedMapper(),
                LatencyResultUploadMapper(), VideoSpeedMapper(), CoreResultItemMapper(), DailyResultUploadMapper(), UdpMapper(),
                PublicIpResultUploadMapper(), DeviceInstallationInfoMapper(), profile, ReflectionResultUploadMapper(),
                TracerouteMapper())
            // The stored results are read back by the mapper of the job that stored them; ResultMappers holds only the
            // progress readers of UDP and traceroute, so their results have their own.
            val mappers = ResultMappers()
            // This one daily mapper instance serves seven job names in the map below.
            val daily = mappers.dailyResultMapper
            // Keys are job type names. For example, a stored "LOCATION" result and a "DATA_USAGE"
            // result both go to the daily reader. PUBLIC_IP and IP_LOCATION share the public-IP
            // reader, and VIDEO and NEW_VIDEO share the video reader.
            val readers = mapOf("SPEED_TEST" to mappers.latencyResultMapper, "DOWNLOAD_SPEED" to mappers.downloadResultMapper,
                "UPLOAD_SPEED" to mappers.uploadResultMapper, "UDP" to UdpResultMapper(), "TRACEROUTE" to TracerouteResultMapper(),
                "PUBLIC_IP" to mappers.publicIpResultMapper, "IP_LOCATION" to mappers.publicIpResultMapper, "DEPENDENCY_INFO" to daily,
                "SDK_INFO" to daily, "LOCATION" to daily, "CACHED_LOCATION" to daily, "BACKGROUND_LOCATION" to daily,
                "DATA_USAGE" to daily, "DEVICE_INFO" to daily, "VIDEO" to mappers.videoResultMapper,
                "NEW_VIDEO" to mappers.videoResultMapper)
            JobResultsUploader(reportUploadMapper, readers, endpoints.results)
        }
        val secrets = Secrets()
        /**
         * Combines the shared key-value store with the Secrets created alongside it in Parts.
         */
        val apiSecretStore by lazy { ApiSecretStore(keyValueRepository, secrets) }
        val consentRepository by lazy { PrivacyRepository(keyValueRepository) }
        /**
         * The decider and sdkProcessChecker() share this one instance.
         */
        val processChecker by lazy {
            SdkProcessChecker(application, application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        }
        /**
         * A single background thread, so tasks handed to it run one at a time in submission order.
         * The headless video player, the cell info executor factory and executor() all share it.
         */
        val executor by lazy { Executors.newSingleThreadExecutor() }
        val endpoints by lazy { Endpoints() }
        /**
         * The public IP repository and configUpdater share this one factory.
         */
        val networkFactory = NetworkFactory()
        val devicePublicIpRepository by lazy { DevicePublicIpRepository(networkFactory, endpoints) }
        /**
         * Lazy, so the Application is read only after setApplication has run. Each create() on it
         * makes a new TelephonyInfo.
         */
        val telephonyFactory by lazy { TelephonyFactory(application) }
        val locationRepository by lazy { LocationRepository(application) }
        val networkCapability by lazy { NetworkCapability(application) }
        val jobIdFactory = SpeedTestHelper()
        val testFactory by lazy { VideoTestFactory(application) }
        val throttleSettings = ThrottleSettings()
        val appInfo by lazy { AppInfo(application) }
        val permissionChecker by lazy { PermissionChecker(application) }
        val dependencyVersion = DependencyVersion()
        val deviceSdk = DeviceSdk()
        /**
         * Not lazy: the headless player's factory and videoTestResultProcessor() get this same
         * instance, so progress the player reports reaches whatever listener is set on it.
         */
        val videoTestResultProcessor = VideoTestResultProcessor()
        val headlessVideoPlayer by lazy {
            HeadlessVideoPlayer(HeadlessVideoPlayer.Factory(application, dateTimeRepository, videoTestResultProcessor, NetworkTools(), executor))
        }
        /**
         * Wraps a Handler on the main looper. Each action is posted, so it runs later on the main
         * thread even when the caller is already on it.
         */
        val mainThreadRunner by lazy {
            val handler = Handler(Looper.getMainLooper())
            MainThreadExecutor { action -> handler.post { action() } }
        }
    }

    /**
     * These getters return the parts of the current Parts. After setApplication swaps Parts,
     * objects returned earlier still belong to the old one.
     */
    fun keyValueRepository(): KeyValueRepository = parts.keyValueRepository
    fun configJsonParser() = parts.configJsonParser
    fun logger() = parts.logger
    fun crashReporter() = parts.crashReporter
    fun dateTimeRepository() = parts.dateTimeRepository
    fun configRepository(): ConfigRepository = parts.configRepository
    fun taskRepository(): TaskRepository = parts.taskRepository
    fun taskManager() = parts.taskManager
    fun jobResultRepository() = parts.jobResultRepository
    fun sharedJobDataRepository() = parts.sharedJobDataRepository
    /**
     * Returns the completed-tasks repository, the same one the decider and the task manager get.
     */
    fun stateMonitor() = parts.completedTasksRepository
    fun networkStateRepository() = parts.networkStateRepository
    /**
     * Returns the live list, so callers add or remove listeners in place.
     */
    fun consentListeners(): MutableList<ConsentListener> = parts.consentListeners
    fun backgroundLocator() = parts.backgroundLocator
    /**
     * Stored in Parts, so a value set before an Application change is lost with the old parts.
     */
    var appVisibilityRepository: AppVisibilityRepository?
        get() = parts.appVisibilityRepository
        set(value) { parts.appVisibilityRepository = value }

    /** Builds the jobs that tasks name: the program's TaskFactory. */
    open fun jobFactory(): JobFactory = TaskFactory(this)
    fun taskDataUsageRepository(): TaskDataUsageRepository = parts.taskDataUsageRepository
    /**
     * The snapshot repository, exposed only as Storage.
     */
    fun taskSnapshotRepository(): Storage = parts.taskSnapshotRepository
    fun jobResultsUploader() = parts.jobResultsUploader
    fun secrets() = parts.secrets
    fun apiSecretStore() = parts.apiSecretStore
    fun consentRepository() = parts.consentRepository
    fun processChecker() = parts.processChecker
    fun executor(): ExecutorService = parts.executor
    fun mainThreadRunner(): MainThreadExecutor = parts.mainThreadRunner

    /** The result callbacks bound by clients (JobResultBinders); each event goes to all of them. */
    val resultCallbacks = CopyOnWriteArrayList<ResultCallback<TestResult>>()

    /**
     * Each call makes a new forwarding object, but every one reads the shared resultCallbacks list
     * when an event arrives. Callbacks bound later still get events, and with none bound an event
     * goes nowhere.
     */
    fun resultCallback() = object : ResultCallback<TestResult> {
        override fun onStart(testId: String) = resultCallbacks.forEach { it.onStart(testId) }
        override fun onFinish(testId: String) = resultCallbacks.forEach { it.onFinish(testId) }
        override fun onError(testId: String, taskName: String, message: String) =
            resultCallbacks.forEach { it.onError(testId, taskName, message) }
        override fun onPartialResult(testId: String, taskName: String, result: TestResult) =
            resultCallbacks.forEach { it.onPartialResult(testId, taskName, result) }
        override fun onResult(testId: String, taskName: String, result: TestResult) =
            resultCallbacks.forEach { it.onResult(testId, taskName, result) }
        override fun onSuccess(testId: String, result: TestResult) = resultCallbacks.forEach { it.onSuccess(testId, result) }
    }

    // The speed jobs' parts, as TaskFactory asks for them
    fun speedTestConfigMapper() = SpeedTestConfigMapper()
    /**
     * These speed-job getters build a new mapper on every call; nothing is kept in Parts.
     */
    fun latencyResultItemMapper() = LatencyResultItemMapper()
    fun speedMeasurementResultMapper() = LatencyResultMapper(LatencyValueMapper())
    fun connectionSwitcherFactory() = ConnectionSwitcherFactory()
    // The video jobs' parts, as TaskFactory asks for them
    fun videoMeasurementResultMapper() = VideoMeasurementResultMapper()
    /** YouTube ids resolve to their page with the config's "youtubeUrlFormat". */
    fun videoResourceFetcher() = VideoResourceFetcher(VideoResourceFetcher.ResourceResolver(VideoTestFactory.Resolver("YOUTUBE"),
        configRepository().getConfig().jobSettings.videoConfig.youtubeUrlFormat), crashReporter())
    /**
     * The same processor the headless player reports to.
     */
    fun videoTestResultProcessor() = parts.videoTestResultProcessor
    fun headlessVideoPlayer() = parts.headlessVideoPlayer
    // The results task's consent and collector gates, under TaskFactory's names
    fun privacyRepository() = parts.consentRepository
    /**
     * The same instance as processChecker().
     */
    fun sdkProcessChecker() = parts.processChecker

    // The jobs' parts, as TaskFactory asks for them
    fun jobIdFactory() = parts.jobIdFactory
    fun testFactory() = parts.testFactory
    fun telephonyFactory() = parts.telephonyFactory
    fun measurementRepository() = parts.sharedJobDataRepository
    /**
     * The same repository as configRepository(), under a second name.
     */
    fun configProvider(): ConfigRepository = parts.configRepository
    fun devicePublicIpRepository() = parts.devicePublicIpRepository
    fun networkCapability() = parts.networkCapability
    fun locationRepository() = parts.locationRepository
    fun throttleSettings() = parts.throttleSettings
    /** No transfer runs under the traceroute's throttle, so stopping it has nothing to stop. */
    fun throttle() = Throttle { }
    fun appInfo() = parts.appInfo
    fun deviceSdk() = parts.deviceSdk
    fun permissionChecker() = parts.permissionChecker
    fun dependencyVersion() = parts.dependencyVersion
    fun dataUsageRepository() = parts.taskDataUsageRepository
    /**
     * Taken from DeviceApi's own getInstance(), not from Parts.
     */
    fun deviceApi() = DeviceApi.getInstance()
    /**
     * A new resolver on each call, made from a ConsentListener that reads the service state as
     * text, an NR matcher and the config.
     */
    fun networkTypeProvider() = NetworkTypeResolver(app.cell.ConsentListener(telephonyFactory()), NrStateMatcher(), configRepository())
    /** The config's "cellInfoUpdateMode" (1, on the executor, when it names none). */
    fun cellConfig() = BackgroundConfig(JSONObject(configRepository().getConfigSettings().json).optInt("cellInfoUpdateMode", 1))
    /**
     * A new repository on each call. cellConfig() parses the config JSON again each time, so a
     * changed "cellInfoUpdateMode" is seen by the next call. Its ExecutorFactory gets both the
     * shared single-thread executor and a direct one.
     */
    fun cellInfoRepository() = CellInfoRepository(SdkVersion(), appInfo(), permissionChecker(), CellInfoUpdaterFactory(
        cellConfig(), permissionChecker(), ExecutorFactory(executor(), DirectExecutor()), crashReporter(), SdkVersion()), crashReporter())
    /**
     * These status readers are new objects on each call, each built around the Application.
     */
    fun deviceSettings() = DeviceSettings(application)
    fun networkStatusProvider() = parts.networkStateRepository
    fun fiveGFieldDataCollectorFactory() = FiveGFieldDataCollectorFactory()
    fun lteReflectionCollectorFactory() = LteReflectionCollectorFactory()
    fun wifiStatus() = WifiStatus(application)
    fun dhcpStatus() = DhcpStatus(application)
    fun batteryStatus() = BatteryStatus(application)
    fun deviceStatusRepository() = DeviceStatusRepository(application)
    fun screenStatus() = ScreenStatus(application)
    fun esimStatusFactory() = EsimStatusFactory(application)
    fun dataUsageCollector() = DataUsageCollector()
    /**
     * Uses the same config repository, secret store, endpoints and network factory as the other
     * parts, plus a new ConfigFetchTask.
     */
    fun configUpdater() = ResultHandler(configRepository(), apiSecretStore(), configFetchTask(), parts.endpoints,
        crashReporter(), parts.networkFactory)

    /** The video binder a player in another process bound to, which a video test plays through. */
    @Volatile
    var remoteCallback: RemoteCallback? = null

    /**
     * A new ConfigFetchTask on each call, built from the shared parts, so every run sees the same
     * repositories, task manager and scheduler. Reading it builds any of those lazy parts not yet
     * built.
     */
    fun configFetchTask() = with(parts) {
        ConfigFetchTask(application, configJsonParser, configRepository, taskManager, taskRepository,
            activityBinder, dateTimeRepository, crashReporter, taskConfigScheduler)
    }

    /** Bootstraps the config once the SDK's process has taken the key. */
    fun initialisationListener() = InitialisationListener { configFetchTask().run() }

    /** Tells the SDK whether the app is visible. */
    fun applicationLifecycleListener() = object : ApplicationLifecycleListener {
        override fun onForeground() = sendVisibility(true)

        override fun onBackground() = sendVisibility(false)

        // Visibility goes to the SDK as a bundle through TaskScheduler instead of being written to
        // appVisibilityRepository here. The command type is stored under "EXECUTION_TYPE" and the
        // flag under "APP_VISIBLE".
        private fun sendVisibility(visible: Boolean) = TaskScheduler.run(application, Bundle().apply {
            putEnum("EXECUTION_TYPE", CommandType.SET_DEVICE_VISIBILITY)
            putBoolean("APP_VISIBLE", visible)
        })
    }
}
