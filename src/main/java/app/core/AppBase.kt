package app.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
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
import app.sdk.init.SdkProcessChecker
import app.store.tables.BroadcastReceiverTable
import app.store.tables.JobResultTable
import app.store.tables.KeyValueTable
import app.store.tables.TaskStatsTable
import app.store.tables.TaskTable
import app.store.tables.TriggerTable
import app.task.schedule.ApplicationLifecycleListener
import app.task.schedule.CommandType
import app.task.schedule.TaskScheduler
import common.util.putEnum
import k.c.a.b.trigger.TriggerFactory
import k.c.a.c.database.DatabaseDao
import k.c.a.c.database.SdkDatabaseHelper
import k.c.a.c.database.SqliteDatabaseDao
import k.c.a.c.mainthread.MainThreadExecutor
import task.Secrets
import task.data.json.ConfigMapper
import task.data.json.TaskEntityMapper
import task.execution.ConfigFetchTask
import task.execution.TaskConfigScheduler
import task.execution.TaskManager
import task.scheduling.ApiSecretStore
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.PrivacyRepository
import task.scheduling.Storage
import task.scheduling.TaskDataUsageRepository
import task.scheduling.TaskRepository
import task.scheduling.TaskStore
import task.trigger.ActivityBinder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The SDK's locator: builds each part once, on first use, for the application it is given. */
open class AppBase {

    private lateinit var application: Application

    fun setApplication(application: Application) {
        this.application = application
    }

    fun context(): Context = application

    private val keyValueTable = KeyValueTable()
    private val taskStatsTable = TaskStatsTable()
    private val jobResultTable = JobResultTable()
    private val currentlyRunningTable = TaskTable("currently_running_tasks")
    private val scheduledTable = TaskTable("scheduled_tasks")

    private val databaseDao: DatabaseDao by lazy {
        val tables = listOf(keyValueTable, taskStatsTable, jobResultTable, currentlyRunningTable, scheduledTable,
            TriggerTable(), BroadcastReceiverTable())
        SqliteDatabaseDao(SdkDatabaseHelper(application, tables))
    }
    private val keyValueRepository by lazy { KeyValueStoreImpl(databaseDao, keyValueTable) }
    private val configJsonParser = ConfigMapper()
    private val logger = Logger()
    private val crashReporter = CrashReporter()
    private val dateTimeRepository = DateTimeRepository()
    private val triggerFactory = TriggerFactory()
    private val configRepository by lazy { ConfigRepositoryImpl(this) }
    private val taskRepository by lazy {
        TaskStore(databaseDao, TaskEntityMapper(triggerFactory), currentlyRunningTable, scheduledTable, keyValueRepository)
    }
    private val taskConfigScheduler by lazy {
        TaskConfigScheduler(configRepository, taskRepository, triggerFactory, dateTimeRepository)
    }
    private val taskManager by lazy { TaskManager(taskConfigScheduler) }
    private val activityBinder = ActivityBinder()
    private val taskDataUsageRepository by lazy { TaskDataUsageRepositoryImpl(databaseDao, TaskDataUsageMapper(), taskStatsTable) }
    private val taskSnapshotRepository by lazy {
        TaskSnapshotRepositoryImpl(databaseDao, TaskEntitySnapshotMapper(), JobResultSnapshotMapper(),
            currentlyRunningTable, scheduledTable, jobResultTable)
    }
    private val secrets = Secrets()
    private val apiSecretStore by lazy { ApiSecretStore(keyValueRepository, secrets) }
    private val consentRepository by lazy { PrivacyRepository(keyValueRepository) }
    private val processChecker by lazy {
        SdkProcessChecker(application, application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    }
    private val executor by lazy { Executors.newSingleThreadExecutor() }
    private val mainThreadRunner by lazy {
        val handler = Handler(Looper.getMainLooper())
        MainThreadExecutor { action -> handler.post { action() } }
    }

    fun keyValueRepository(): KeyValueRepository = keyValueRepository
    fun configJsonParser() = configJsonParser
    fun logger() = logger
    fun crashReporter() = crashReporter
    fun dateTimeRepository() = dateTimeRepository
    fun configRepository(): ConfigRepository = configRepository
    fun taskRepository(): TaskRepository = taskRepository
    fun taskManager() = taskManager
    fun taskDataUsageRepository(): TaskDataUsageRepository = taskDataUsageRepository
    fun taskSnapshotRepository(): Storage = taskSnapshotRepository
    fun secrets() = secrets
    fun apiSecretStore() = apiSecretStore
    fun consentRepository() = consentRepository
    fun processChecker() = processChecker
    fun executor(): ExecutorService = executor
    fun mainThreadRunner(): MainThreadExecutor = mainThreadRunner

    fun configFetchTask() = ConfigFetchTask(application, configJsonParser, configRepository, taskManager, taskRepository,
        activityBinder, dateTimeRepository, crashReporter, taskConfigScheduler)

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
