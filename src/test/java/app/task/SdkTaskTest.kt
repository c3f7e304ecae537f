package app.task

import android.app.AlarmManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Bundle
import android.os.PowerManager
import app.agreement.AgreementInteractor
import app.command.ScheduleTaskCommand
import app.core.AppBase
import app.core.AppRuntime
import app.measure.video.JobFactory
import app.preferences.AppPreferences
import app.sdk.init.DeviceUtils
import app.sdk.init.SdkProcessChecker
import app.task.schedule.CommandType
import app.task.schedule.TaskScheduler
import com.raltatia.sdk.data.receiver.PipelineReceiver
import com.raltatia.sdk.data.task.TaskSdkService
import common.util.putEnum
import k.c.a.c.config.ConfigResponse
import k.c.a.c.config.CrossTaskDelay
import k.c.a.c.config.CrossTaskDelayConfig
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import meteor.test.and.grade.internet.connection.speed.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import task.execution.TaskState
import task.execution.TaskStatus
import task.stats.NetworkStatsSource
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class SdkTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Extra key under which alarm intents carry the task bundle; alarmOf reads TASK_NAME from it.
     */
    private val pipelineData = "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA"
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /** Delivers the commands sent to the SDK's service and waits for them to run; returns their bundles. */
    private fun deliver(): List<Bundle> {
        // generateSequence stops at the first null, so this takes every service intent started so
        // far; a later call sees only new ones.
        val sent = generateSequence { shadowOf(app).nextStartedService }.toList()
        // Robolectric starts no services by itself, so each command is run by hand on a freshly
        // created service.
        sent.forEach { Robolectric.buildService(TaskSdkService::class.java, it).create().startCommand(0, 1) }
        // An empty job queued behind the commands' work; get() blocks until it has run.
        AppRuntime.executor().submit {}.get()
        // Every command carries a bundle; one without extras fails here.
        return sent.map { it.extras!! }
    }

    /**
     * Runs the command through the scheduler, then delivers what it started, so its effect can be
     * checked once send returns.
     */
    private fun send(type: CommandType, extras: Bundle.() -> Unit = {}) =
        TaskScheduler.run(app, Bundle().apply { putEnum("EXECUTION_TYPE", type); extras() }).also { deliver() }

    /**
     * A job that logs task name, job type and task state on each run; the type "FAIL" reports an
     * error before finishing.
     */
    private class Job(override val jobType: String, val log: MutableList<String>) : BackgroundJob(SpeedTestHelper()) {
        override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
            super.runTest(startTime, taskName, dataEndpoint, reAttempt)
            log += "${taskName()}:$jobType:${task!!.state}"
            if (jobType == "FAIL") testListener?.onError(jobType, "failed")
            finishRun(startTime, taskName)
        }
    }

    /**
     * Synchronized because jobs append from worker threads while the test reads the list.
     */
    private val log: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * A fresh AppBase whose jobs only log; once the config task has run, the log is cleared so
     * each test sees only its own jobs.
     */
    private fun sdk() = object : AppBase() {
        override fun jobFactory() = JobFactory { name, _ -> Job(name, log) }
    }.apply {
        setApplication(app)
        configFetchTask().run()
        // Applying the config schedules its tasks: the config task, due at once, runs.
        waitFor { taskRepository().getTaskByName("config")!!.schedule.executionCount == 1 }
        log.clear()
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls every 20 ms for up to 10 s; the final assert fails the test if the condition still
        // does not hold.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(done())
    }

    /**
     * Null both when no alarm names the task and when more than one does.
     */
    private fun alarmOf(name: String) = alarms.singleOrNull {
        shadowOf(it.operation).savedIntent.getBundleExtra(pipelineData)?.getString("TASK_NAME") == name
    }

    @Test
    fun consentInTheAppsPathStartsTheSdkAndRevokingStopsIt() {
        // The app's start enables the SDK for the user's own tests; collecting waits for consent.
        assertEquals(listOf("INITIALISE_SDK"), deliver().map { it.getString("EXECUTION_TYPE") })
        // The config is there, but collection stays off until consent is given.
        assertTrue(AppRuntime.configRepository().isConfigAvailable() && !DeviceUtils.isDataCollectionEnabled(app))
        AgreementInteractor(AppPreferences.getInstance(), Application.getTracker(), Runnable::run)
            .apply { gdprAccepted = true }.saveAgreement(true)
        // The start's lifecycle observers report the app's visibility on the way.
        val sent = deliver().filter { it.getString("EXECUTION_TYPE") != "SET_DEVICE_VISIBILITY" }
        assertEquals(listOf("INITIALISE_SDK", "SET_COLLECTION_CONSENT", "INITIALISE_TASKS"), sent.map { it.getString("EXECUTION_TYPE") })
        // The key is handed on as it is: the SDK never decodes it, so its secrets stay closed.
        assertTrue(sent[0].getString("API_KEY")!!.length > 100)
        assertNull(AppRuntime.apiSecretStore().getApiSecrets())
        assertTrue(DeviceUtils.isSdkEnabled(app))
        assertTrue(DeviceUtils.isDataCollectionEnabled(app))
        val config = AppRuntime.configRepository().getConfig().details.tasks.map { it.name }.sorted()
        // Every task in the config is scheduled; names are sorted, so order does not matter.
        assertEquals(config, AppRuntime.taskRepository().getScheduledTasks().map { it.name }.sorted())
        // The tasks not yet due wait for their alarms, aimed at this app's pipeline receiver, and so does the config
        // task, which runs at once, for its next period.
        waitFor { alarms.size == 5 }
        // The alarm intents name this app's package, so only its own receiver gets them.
        assertEquals(app.packageName, shadowOf(alarms[0].operation).savedIntent.`package`)

        Application.getTracker().revokeConsent()
        // containsAll because other commands may be sent along with these two.
        assertTrue(deliver().map { it.getString("EXECUTION_TYPE") }.containsAll(listOf("SET_COLLECTION_CONSENT", "STOP_MONITORING")))
        assertFalse(DeviceUtils.isDataCollectionEnabled(app))
        // Stopping monitoring leaves no task alarm set.
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun eachCommandTypeRunsItsCommand() {
        // This test drives AppRuntime directly; services started during startup are cleared, so
        // deliver sees only the commands sent here.
        AppRuntime.setApplication(app)
        shadowOf(app).clearStartedServices()
        AppRuntime.consentRepository().setConsentGiven(true)
        // With an empty key no config is fetched, as the next line checks.
        send(CommandType.SET_API_KEY) { putString("API_KEY", "") }
        assertFalse(AppRuntime.configRepository().isConfigAvailable())
        send(CommandType.REQUEST_CONFIG)
        assertTrue(AppRuntime.configRepository().isConfigAvailable())
        send(CommandType.ENABLE_SDK)
        waitFor { alarms.size == 5 }
        // A task's alarm has the SDK decide about that task again: due now, it runs.
        val daily = AppRuntime.taskRepository().getTaskByName("daily")!!
        // A scheduled time of 0 lies in the past, so the task is due at once.
        AppRuntime.taskRepository().updateTask(daily.copy(schedule = daily.schedule.copy(scheduledTime = 0)))
        PipelineReceiver().onReceive(app, Intent().putExtra(pipelineData,
            Bundle().apply { putString("TASK_NAME", "daily") }))
        // The receiver's decision reaches the SDK as a service command, which is run here.
        deliver()
        waitFor { AppRuntime.taskManager().runningTasks.any { it.name == "daily" } }
        send(CommandType.STOP_ALL_TASKS)
        // Stopping all tasks also cancels their alarms.
        assertTrue(alarms.isEmpty())
        send(CommandType.SET_DEVICE_VISIBILITY) { putBoolean("APP_VISIBLE", true) }
        assertTrue(AppRuntime.appVisibilityRepository!!.appVisible)
        send(CommandType.RESET_STATE)
        // Resetting the state drops the stored config.
        assertFalse(AppRuntime.configRepository().isConfigAvailable())
    }

    @Test
    fun theIntensiveTasksRunOnTheirAlarmOnceTheGlobalDelayHasElapsedAndAreArmedAgain() {
        val sdk = sdk()
        // Without consent the decider answers DO_NOT_HAVE_CONSENT, as the test further below
        // shows.
        sdk.consentRepository().setConsentGiven(true)
        // Wi-Fi connected, screen off, power connected: the start triggers of udp and video are met.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(false)
        // Sticky, so a receiver registered later for battery changes still gets it straight away.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        val tasks = sdk.taskRepository()
        for (name in listOf("udp", "video")) {
            tasks.getTaskByName(name)!!.let { tasks.updateTask(it.copy(schedule = it.schedule.copy(scheduledTime = 0))) }
            // Due, its alarm fires: half an hour after an intensive run the global delay holds it back, two hours after it runs.
            tasks.setLastIntensiveTaskRunTime(System.currentTimeMillis() - 1_800_000)
            assertEquals(TaskState.DO_NOTHING, sdk.taskManager().reschedule(name))
            tasks.setLastIntensiveTaskRunTime(System.currentTimeMillis() - 7_200_000)
            assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, sdk.taskManager().reschedule(name))
            waitFor { tasks.getTaskByName(name)!!.schedule.executionCount == 1 }
            val ran = tasks.getTaskByName(name)!!
            // After its run the task waits for its triggers again instead of ending.
            assertEquals(TaskStatus.WAITING_FOR_TRIGGERS, ran.state)
            assertTrue(ran.schedule.lastSuccessfulExecuteTime > 0)
            // Its alarm is set again, for its next period.
            waitFor { alarmOf(name)?.triggerAtTime == ran.schedule.scheduledTime }
        }
        // Each task runs its own job and then SEND_RESULTS, all logged while the task is STARTED.
        assertEquals(listOf("udp:UDP:STARTED", "udp:SEND_RESULTS:STARTED", "video:NEW_VIDEO:STARTED", "video:SEND_RESULTS:STARTED"), log.toList())
        assertTrue(sdk.taskManager().runningTasks.isEmpty())

        // A global delay that names another tag holds udp back no longer: due again, it runs right after an intensive run.
        val config = sdk.configRepository().getConfig()
        sdk.configRepository().saveConfig(ConfigResponse.ConfigResponseSuccess(config.copy(details = config.details.copy(
            crossTaskDelayConfig = CrossTaskDelayConfig(listOf(CrossTaskDelay(listOf("POWER_CONNECTED"), 3_600_000)))))))
        tasks.getTaskByName("udp")!!.let { tasks.updateTask(it.copy(schedule = it.schedule.copy(scheduledTime = 0))) }
        // An intensive run just now would have held udp back under the earlier config.
        tasks.setLastIntensiveTaskRunTime(System.currentTimeMillis())
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, sdk.taskManager().reschedule("udp"))
        // The second execution after the one in the loop above.
        waitFor { tasks.getTaskByName("udp")!!.schedule.executionCount == 2 }
    }

    @Test
    fun theManualTaskRunsOnlyWhenAskedEvenWithoutConsentAndAFailingJobEndsIt() {
        val sdk = sdk()
        // Due at once, core is left to a manual request when the config's tasks are scheduled, and later too; the manual
        // speed test runs it without consent.
        val core = sdk.taskRepository().getTaskByName("core")!!
        // Due at once, yet never run.
        assertEquals(0, core.schedule.executionCount)
        assertEquals(TaskState.DO_NOTHING, sdk.taskManager().schedule(core, false))
        // The log shows this run under the name manual-sdk-core.
        ScheduleTaskCommand(sdk, 0, "manual", "", NetworkStatsSource.DEFAULT, true).run()
        // Four jobs: speed test, download, upload and sending the results.
        waitFor { log.size == 4 && sdk.taskManager().runningTasks.isEmpty() }
        assertEquals(listOf("manual-sdk-core:SPEED_TEST:STARTED", "manual-sdk-core:DOWNLOAD_SPEED:STARTED",
            "manual-sdk-core:UPLOAD_SPEED:STARTED", "manual-sdk-core:SEND_RESULTS:STARTED"), log.toList())

        // A job that fails ends its task: the jobs after it are skipped.
        log.clear()
        // The job list is given explicitly, with FAIL first.
        sdk.taskManager().runNow("core", "manual-sdk-core", listOf("FAIL", "SEND_RESULTS", "SPEED_TEST"))
        waitFor { log.isNotEmpty() && sdk.taskManager().runningTasks.isEmpty() }
        // Gives any job that still started after FAIL time to log before the check.
        Thread.sleep(100)
        assertEquals(listOf("manual-sdk-core:FAIL:STARTED"), log.toList())
    }

    @Test
    fun theDeciderHoldsBackTasksWithoutConsentNotDueOrWaitingForTriggers() {
        val sdk = sdk()
        val tasks = sdk.taskRepository()
        assertEquals(TaskState.DO_NOT_HAVE_CONSENT, sdk.taskManager().schedule(tasks.getTaskByName("udp")!!, false))
        sdk.consentRepository().setConsentGiven(true)
        // daily is not due yet, so it is left to its alarm.
        assertEquals(TaskState.SCHEDULE, sdk.taskManager().schedule(tasks.getTaskByName("daily")!!, false))
        val udp = tasks.getTaskByName("udp")!!
        // Without the Wi-Fi, screen-off and power state set up in the test above, a due udp waits,
        // and that state is stored on the task.
        assertEquals(TaskState.WAITING_FOR_TRIGGERS, sdk.taskManager().schedule(udp.copy(schedule = udp.schedule.copy(scheduledTime = 0)), false))
        assertEquals(TaskStatus.WAITING_FOR_TRIGGERS, tasks.getTaskByName("udp")!!.state)
        // Time for any job that starts anyway to show up in the log.
        Thread.sleep(200)
        assertTrue(log.isEmpty())
    }

    @Test
    fun theCollectorElectionPicksAsTheCodeSays() {
        val pm = shadowOf(app.packageManager)
        // Registers a package as answering the data collector intent.
        fun collector(pkg: String) = pm.addResolveInfoForIntent(Intent("com.raltatia.IS_DATA_COLLECTOR"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "R" } })
        // The checker sees the context as the given package; getApplicationContext returns the
        // wrapper so the override holds there too.
        fun runs(pkg: String) = SdkProcessChecker(object : ContextWrapper(app) {
            override fun getApplicationContext() = this
            override fun getPackageName() = pkg
        }, app.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).shouldRunSdk()
        collector("b.other")
        collector("c.other")
        // With this speed test app among them, it runs and the others stand down; without it, the first by name runs.
        assertTrue(runs(app.packageName))
        assertFalse(runs("b.other"))
        collector("com.staircase3.raltatia")
        assertFalse(runs(app.packageName))
        assertTrue(runs("com.staircase3.raltatia"))
    }
}
