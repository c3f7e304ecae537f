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
import app.core.storage.keyvalue.KeyValueRepository
import app.data.store.ConfigRepositoryImpl
import app.data.store.JobResultSnapshotMapper
import app.data.store.KeyValueStoreImpl
import app.data.store.TaskDataUsageRepositoryImpl
import app.data.store.TaskEntitySnapshotMapper
import app.data.store.TaskSnapshotRepositoryImpl
import app.data.usage.TaskDataUsageMapper
import app.dependency.DependenciesChecker
import app.dependency.PlayerDependencies
import app.measure.video.JobFactory
import app.sdk.init.SdkProcessChecker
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
import k.c.a.c.json.ScheduleConfigMapper
import k.c.a.c.json.ScheduledTaskFactory
import k.c.a.c.mainthread.MainThreadExecutor
import sdk.core.engine.job.stats.TaskNetworkStatsCollectorFactory
import sdk.core.engine.platform.device.status.system.SystemStatus
import sdk.network.NetworkStateRepository
import sdk.network.NetworkTrafficRepository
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
import task.scheduling.JobResultRepository
import task.scheduling.PrivacyRepository
import task.scheduling.SharedJobDataRepository
import task.scheduling.Storage
import task.scheduling.TaskDataUsageRepository
import task.scheduling.TaskRepository
import task.scheduling.TaskStore
import task.trigger.ActivityBinder
import task.trigger.TriggerChecker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The SDK's locator: builds each part once, on first use, for the application it is given. */
open class AppBase {

    private lateinit var application: Application

    private var parts = Parts()

    fun setApplication(application: Application) {
        if (this::application.isInitialized && this.application !== application) {
            parts = Parts()
        }
        this.application = application
    }

    fun context(): Context = application

    /** The parts built for one application; a new application gets new parts. */
    private inner class Parts {
        val keyValueTable = KeyValueTable()
        val taskStatsTable = TaskStatsTable()
        val jobResultTable = JobResultTable()
        val currentlyRunningTable = TaskTable("currently_running_tasks")
        val scheduledTable = TaskTable("scheduled_tasks")

        val databaseDao: DatabaseDao by lazy {
            val tables = listOf(keyValueTable, taskStatsTable, jobResultTable, currentlyRunningTable, scheduledTable,
                TriggerTable(), BroadcastReceiverTable())
            SqliteDatabaseDao(SdkDatabaseHelper(application, tables))
        }
        val keyValueRepository by lazy { KeyValueStoreImpl(databaseDao, keyValueTable) }
        val configJsonParser = ConfigMapper()
        val logger = Logger()
        val crashReporter = CrashReporter()
        val dateTimeRepository = DateTimeRepository()
        val triggerFactory = TriggerFactory()
        val configRepository by lazy { ConfigRepositoryImpl(this@AppBase) }
        val taskRepository by lazy {
            TaskStore(databaseDao, TaskEntityMapper(triggerFactory), currentlyRunningTable, scheduledTable, keyValueRepository)
        }
        val taskConfigScheduler by lazy {
            TaskConfigScheduler(configRepository, taskRepository, triggerFactory, dateTimeRepository)
        }
        val jobResultRepository by lazy { JobResultRepository(databaseDao, jobResultTable, dateTimeRepository) }
        val sharedJobDataRepository = SharedJobDataRepository()
        val completedTasksRepository = CompletedTasksRepository()
        val networkStateRepository by lazy { NetworkStateRepository(application) }
        val triggerChecker by lazy { TriggerChecker(application, networkStateRepository) }
        val decider by lazy {
            TaskExecutionDecider(processChecker, triggerChecker, taskRepository, completedTasksRepository, dateTimeRepository,
                BackoffPolicy(this@AppBase), jobResultRepository, consentRepository, configRepository,
                ScheduleMechanisms(dateTimeRepository), NetworkTrafficRepository(), DependenciesChecker(PlayerDependencies()),
                CrossTaskDelayChecker(configRepository, triggerChecker, triggerFactory, taskRepository, dateTimeRepository))
        }
        val scheduledTaskFactory by lazy {
            ScheduledTaskFactory(dateTimeRepository, triggerFactory, jobFactory(), jobResultRepository,
                ScheduleConfigMapper(dateTimeRepository), sharedJobDataRepository, consentRepository, SystemStatus(),
                TaskNetworkStatsCollectorFactory(taskDataUsageRepository), taskDataUsageRepository, configRepository)
        }
        val alarmTaskScheduler by lazy {
            AlarmTaskScheduler(application, SdkVersion(), application.getSystemService(Context.ALARM_SERVICE) as AlarmManager,
                TaskBundleMapper(), CommandBundleCreator())
        }
        val executorTaskScheduler by lazy { ExecutorTaskScheduler(Executors.newCachedThreadPool(), dateTimeRepository) }
        val taskManager by lazy {
            TaskManager(application, taskConfigScheduler, taskRepository, configRepository, scheduledTaskFactory, decider,
                executorTaskScheduler, alarmTaskScheduler, completedTasksRepository, dateTimeRepository)
        }
        val consentListeners = CopyOnWriteArrayList<ConsentListener>()
        val backgroundLocator by lazy { BackgroundLocator(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager) }
        var appVisibilityRepository: AppVisibilityRepository? = null
        val activityBinder = ActivityBinder()
        val taskDataUsageRepository by lazy { TaskDataUsageRepositoryImpl(databaseDao, TaskDataUsageMapper(), taskStatsTable) }
        val taskSnapshotRepository by lazy {
            TaskSnapshotRepositoryImpl(databaseDao, TaskEntitySnapshotMapper(), JobResultSnapshotMapper(),
                currentlyRunningTable, scheduledTable, jobResultTable)
        }
        val secrets = Secrets()
        val apiSecretStore by lazy { ApiSecretStore(keyValueRepository, secrets) }
        val consentRepository by lazy { PrivacyRepository(keyValueRepository) }
        val processChecker by lazy {
            SdkProcessChecker(application, application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        }
        val executor by lazy { Executors.newSingleThreadExecutor() }
        val mainThreadRunner by lazy {
            val handler = Handler(Looper.getMainLooper())
            MainThreadExecutor { action -> handler.post { action() } }
        }
    }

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
    fun stateMonitor() = parts.completedTasksRepository
    fun networkStateRepository() = parts.networkStateRepository
    fun consentListeners(): MutableList<ConsentListener> = parts.consentListeners
    fun backgroundLocator() = parts.backgroundLocator
    var appVisibilityRepository: AppVisibilityRepository?
        get() = parts.appVisibilityRepository
        set(value) { parts.appVisibilityRepository = value }

    /**
     * Builds the jobs that tasks name. The program's builder is app.measure.video.TaskFactory, which
     * joins once its jobs exist: make it implement JobFactory and return TaskFactory(this) here.
     */
    open fun jobFactory(): JobFactory = JobFactory { _, _ -> null }
    fun taskDataUsageRepository(): TaskDataUsageRepository = parts.taskDataUsageRepository
    fun taskSnapshotRepository(): Storage = parts.taskSnapshotRepository
    fun secrets() = parts.secrets
    fun apiSecretStore() = parts.apiSecretStore
    fun consentRepository() = parts.consentRepository
    fun processChecker() = parts.processChecker
    fun executor(): ExecutorService = parts.executor
    fun mainThreadRunner(): MainThreadExecutor = parts.mainThreadRunner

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

        private fun sendVisibility(visible: Boolean) = TaskScheduler.run(application, Bundle().apply {
            putEnum("EXECUTION_TYPE", CommandType.SET_DEVICE_VISIBILITY)
            putBoolean("APP_VISIBLE", visible)
        })
    }
}
