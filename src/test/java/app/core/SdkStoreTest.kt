/*
 * Exercises the SDK's SQLite-backed stores through a fresh AppBase locator per call, each bound to
 * the test application so they all share the sdk_data.db file. Running the config fetch task fills
 * the config and task repositories, and a second locator reads the same rows back, which is how
 * persistence is checked. Some checks bypass the repositories and use raw queries through db() to
 * see stored columns directly. The last test drives consent through the app's tracker and then
 * reads the stored preference and the order of started service commands.
 */
package app.core

import android.database.sqlite.SQLiteDatabase
import meteor.test.and.grade.internet.connection.speed.Application
import app.data.usage.TaskDataUsage
import app.preferences.AppPreferences
import app.sdk.init.DeviceUtils
import k.c.a.b.trigger.TriggerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.engine.task.schedule.TaskSchedule
import task.execution.Task
import task.execution.TaskStatus
import task.trigger.Trigger

@RunWith(RobolectricTestRunner::class)
class SdkStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun locator() = AppBase().apply { setApplication(app) }

    /**
     * Opens the same file the stores write, with flags 0 (read-write), so raw queries see their
     * rows.
     */
    private fun db() = SQLiteDatabase.openDatabase(app.getDatabasePath("sdk_data.db").path, null, 0)

    @Test
    fun configFetchTaskAppliesTheBundledConfig() {
        val sdk = locator()
        sdk.configFetchTask().run()
        val config = sdk.configRepository().getConfig()
        assertEquals(1, config.configId)
        assertEquals("1", config.version)
        assertTrue(sdk.configRepository().hasTask("core"))
        assertEquals(config.details.tasks.map { it.name }.sorted(), sdk.taskRepository().getScheduledTasks().map { it.name }.sorted())
        // The fetch also records a positive timestamp under the key back, the same key the
        // key-value test below writes.
        assertTrue(sdk.configRepository().getTimestamp("back") > 0)
    }

    @Test
    fun configAndItsTasksPersistAcrossANewLocator() {
        locator().configFetchTask().run()
        val sdk = locator()
        assertTrue(sdk.configRepository().isConfigAvailable())
        assertEquals(listOf("SPEED_TEST", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "SEND_RESULTS"), sdk.configRepository().getTask("core")!!.jobNames)
        val udp = sdk.taskRepository().getTaskByName("udp")!!
        assertEquals(listOf(Trigger(TriggerType.WIFI_CONNECTED), Trigger(TriggerType.SCREEN_OFF)), udp.executeTriggers)
        assertEquals(listOf("UDP", "SEND_RESULTS"), udp.jobNames)
        // A valid stored config is kept and its rows are counted, not deleted.
        sdk.configFetchTask().run()
        // Reading the count twice gives six both times, so counting leaves the scheduled rows in
        // place.
        assertEquals(6, sdk.taskRepository().countScheduledTasks())
        assertEquals(6, sdk.taskRepository().countScheduledTasks())
    }

    @Test
    fun taskRecordIsStoredUpdatedAndListed() {
        val tasks = locator().taskRepository()
        val task = Task(7, "udp", executeTriggers = listOf(Trigger(TriggerType.WIFI_CONNECTED)), jobNames = listOf("UDP"))
        tasks.addScheduledTask(task)
        tasks.updateTask(task.copy(state = TaskStatus.STARTED, schedule = TaskSchedule(executionCount = 2)))
        assertEquals(2, tasks.getExecutionCount(task))
        assertEquals(listOf(TaskStatus.STARTED), tasks.getScheduledTasks().map { it.state })
        assertTrue(tasks.scheduleInPipeline(task).isScheduledInPipeline)
        tasks.addCurrentlyRunningTask(task)
        assertTrue(tasks.isTaskRunning(task))
        // The task was both scheduled and added as running with the WIFI_CONNECTED trigger, so two
        // rows carry that trigger.
        assertEquals(2, tasks.countTasksWithTrigger(Trigger(TriggerType.WIFI_CONNECTED)))
        // A new store puts a task left STARTED back to waiting for its triggers.
        val listed = locator().taskRepository().getScheduledTasks().single()
        assertEquals(TaskStatus.WAITING_FOR_TRIGGERS, listed.state)
        assertTrue(listed.isScheduledInPipeline)
    }

    /**
     * Each record lands at noon of its day, for example day 3 gives 3 × 86,400,000 + 43,200,000 =
     * 302,400,000 ms since the epoch, so records on one day share a day and records on different
     * days do not.
     */
    private fun usage(day: Long, bytes: Long) =
        TaskDataUsage(day * 86_400_000L + 43_200_000L, "udp", 1, 2, "4G", bytes, 0, bytes, 0, 0, 0, 1)

    @Test
    fun dataUsageIsRecordedPerDayAndCapped() {
        val repo = locator().taskDataUsageRepository()
        repo.recordTaskDataUsage(usage(0, 100))
        repo.recordTaskDataUsage(usage(0, 50))
        // Two records on day 0 merge into one row: 100 + 50 = 150 bytes and an execution count of
        // 2.
        db().rawQuery("select foreground_data_usage, foreground_execution_count from task_stats", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("150", it.getString(0))
            assertEquals(2, it.getInt(1))
        }
        // Days 1 to 730 add 730 rows, making 731 in all. The table keeps 730, and min(id) of 2
        // shows that the day-0 row (id 1) was the one removed.
        for (day in 1..730L) repo.recordTaskDataUsage(usage(day, 1))
        db().rawQuery("select min(id), count(*) from task_stats", null).use {
            it.moveToFirst()
            assertEquals(2, it.getLong(0))
            assertEquals(730, it.getInt(1))
        }
    }

    @Test
    fun snapshotListsRunningTasksScheduledTasksAndJobResults() {
        val sdk = locator()
        sdk.taskRepository().addScheduledTask(Task(1, "daily"))
        sdk.taskRepository().addCurrentlyRunningTask(Task(2, "udp"))
        db().execSQL("insert into job_results values (5, 2, 'udp', 'UDP', 1000, '{}')")
        val records = sdk.taskSnapshotRepository().getTaskRecords()
        // Records come back table by table: running tasks first, then scheduled tasks, then job
        // results, and the task names follow that order.
        assertEquals(listOf("currently_running_tasks", "scheduled_tasks", "job_results"), records.map { it.name })
        assertEquals(listOf("udp", "daily", "udp"), records.map { it.taskName })
    }

    @Test
    fun keyValueWriteReplacesAnExistingKey() {
        val kv = locator().keyValueRepository()
        kv.putString("back", "1")
        // putLong on a key that already holds a string replaces that row, so getLong reads 2
        // rather than the default.
        kv.putLong("back", 2)
        assertEquals(2L, kv.getLong("back", -1))
        kv.remove("back")
        assertEquals(-1L, kv.getLong("back", -1))
    }

    @Test
    fun storedConsentRevokesOnAFreshInstallAndGrantRecordsIt() {
        val prefs = AppPreferences.getInstance().preferences
        val consent = Application.getTracker()
        consent.init()
        // Reading with a default of true and getting false shows that init wrote the revoked
        // consent rather than leaving the key unset.
        assertFalse(prefs.getBoolean("pref_has_user_agreed_to_collect_data", true))
        assertFalse(DeviceUtils.isDataCollectionEnabled(app))
        // The start enables the SDK all the same, for the user's own tests.
        assertTrue(DeviceUtils.isSdkEnabled(app))
        // Drops any service starts recorded so far, so nextStartedService below returns only those
        // from onConsentGiven, in order.
        shadowOf(app).clearStartedServices()
        consent.onConsentGiven()
        assertTrue(AppRuntime.consentRepository().hasConsent())
        assertTrue(prefs.getBoolean("pref_has_user_agreed_to_collect_data", false))
        assertEquals("INITIALISE_SDK", shadowOf(app).nextStartedService.getStringExtra("EXECUTION_TYPE"))
        assertEquals("SET_COLLECTION_CONSENT", shadowOf(app).nextStartedService.getStringExtra("EXECUTION_TYPE"))
        assertEquals("INITIALISE_TASKS", shadowOf(app).nextStartedService.getStringExtra("EXECUTION_TYPE"))
    }
}
