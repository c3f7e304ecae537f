/*
 * Robolectric tests that run the SDK's device-side jobs through runTask against a local
 * SpeedServer and check what each job stores. setUp starts the server and binds the shared
 * AppRuntime to the test application before each test. tearDown stops the server and clears the
 * "speedtest.server" property so no address carries into the next test. The values helper reads
 * the one stored result of a job type through DailyResultMapper. Tests that run the same job twice
 * clear the job result repository in between, so that lookup sees only the fresh row.
 */
package app.measure.video

import android.Manifest
import android.app.AlarmManager
import app.core.AppBase
import app.core.AppRuntime
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
import k.c.a.c.json.DailyResultMapper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.Shadows.shadowOf
import speedserver.SdkServer
import speedserver.SpeedServer

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SpeedServer
    private lateinit var sdk: AppBase

    @Before
    fun setUp() {
        server = SpeedServer.startForApp()
        // apply returns the AppRuntime object itself, so every test here works on that one runtime
        // and only re-binds it to the current application.
        sdk = AppRuntime.apply { setApplication(app) }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    /**
     * single throws unless exactly one stored result has this job type, so a test fails both when
     * the job stored nothing and when an earlier run of it is still in the repository.
     */
    private fun values(results: List<library.sdk.core.common.database.records.JobResultRecord>, job: String) =
        DailyResultMapper().fromJson(JSONObject(results.single { it.job_type == job }.data)).values

    @Test
    fun configUpdateAppliesTheNewerConfigTheServerServesAndArmsItsNewTask() {
        // The first fetch stores a config whose raw text is the base for the newer one built
        // below.
        sdk.configFetchTask().run()
        sdk.consentRepository().setConsentGiven(true)
        // Version "2" and configId 2 differ from what the first fetch stored, so the two asserts
        // after the run pass only if the update run applied the config served here.
        val newer = JSONObject(sdk.configFetchTask().loadRawConfig()).put("version", "2").put("configId", 2)
        val tasks = newer.getJSONArray("tasks")
        // The third task is copied through its JSON text so the copy is a separate object, then
        // given id and name "weekly"; that name is what the alarm check looks for.
        tasks.put(JSONObject(tasks.getJSONObject(2).toString()).put("id", "weekly").put("name", "weekly"))
        SdkServer.serveConfig(newer.toString())
        // SDK_INFO comes last because runTask polls until a result of the last listed job is
        // stored and no task is running, so it gives the run a result to wait on.
        sdk.runTask("config", "CONFIG_UPDATE", "SDK_INFO")
        assertEquals("2", sdk.configRepository().getConfig().version)
        assertEquals(2, sdk.configRepository().getConfig().configId)
        // The new task's alarm is set in the same run.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // Each scheduled alarm's PendingIntent is unwrapped to its saved Intent and its pipeline
        // bundle read; the !! makes the test fail if any alarm lacks that bundle.
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent
            .getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA")!!.getString("TASK_NAME") == "weekly" })
    }

    @Test
    fun deviceInfoRecordsTheDeviceWithItsCellsWherePermitted() {
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setNetworkOperatorName("Operator")
        telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).build()))
        // cells() runs DEVICE_INFO, checks the fields that do not depend on permission, clears the
        // stored results so the next call's lookup sees only its own row, and returns how many
        // cells were recorded.
        fun cells() = values(sdk.runTask("daily", "DEVICE_INFO"), "DEVICE_INFO").also {
            assertEquals(Build.MODEL, it.getString("MODEL"))
            assertEquals("Operator", it.getString("TOS_NETWORK_NAME"))
            assertEquals("127.0.0.1", it.getString("PUBLIC_IP"))
            sdk.jobResultRepository().clear()
        }.getJSONArray("CELL_INFO").length()
        // With no location permission the one registered LTE cell set above is left out (0); after
        // ACCESS_FINE_LOCATION is granted it is recorded (1).
        assertEquals(0, cells())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(1, cells())
        // The daily task's upload carries the device info it stored.
        sdk.runTask("daily", "DEVICE_INFO")
        val upload = sdk.jobFactory().createTask(JobType.SEND_DAILY_RESULTS.name, "daily") as ResultsTask
        assertEquals(Build.MODEL, JSONObject(upload.payload()!!).getJSONArray("reports").getJSONObject(0).getString("MODEL"))
    }

    @Test
    fun locationStoresAValidFixAndSkipsAnInvalidOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fun fix(lat: Double, lon: Double) = shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
        // A request that times out is given up: a later fix reaches no stopped executor.
        assertFalse(sdk.runTask("loc", "LOCATION", "SDK_INFO").any { it.job_type == "LOCATION" })
        fix(51.5, -0.12)
        // Clearing leaves only the next run's rows, so the lookup below finds exactly one LOCATION
        // row.
        sdk.jobResultRepository().clear()
        val stored = values(sdk.runTask("loc", "LOCATION"), "LOCATION")
        assertEquals(51.5, stored.getDouble("LATITUDE"), 0.0)
        assertEquals(-0.12, stored.getDouble("LONGITUDE"), 0.0)
        // The test treats a fix at 0,0 as the invalid one: CACHED_LOCATION must store no result
        // for it.
        fix(0.0, 0.0)
        val results = sdk.runTask("loc", "CACHED_LOCATION", "SDK_INFO")
        assertFalse(results.any { it.job_type == "CACHED_LOCATION" })
    }

    @Test
    fun cleanupRemovesOldResults() {
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("sdk_data.db").path, null, 0)
        val now = System.currentTimeMillis()
        // Row 1 is 8 days old and row 2 one day old; 8 * 24 * 3 600 000 puts row 1 at 691 200 000
        // ms before now. Keeping 2 and dropping 1 only pins the cutoff between one and eight days.
        for ((id, age) in listOf(1L to 8L, 2L to 1L)) {
            db.insert("job_results", null, ContentValues().apply {
                put("id", id); put("task_id", 1); put("task_name", "old"); put("job_type", "UDP")
                put("time_in_millis", now - age * 24 * 3600_000); put("data", "{}")
            })
        }
        val left = sdk.runTask("daily", "JOB_RESULT_CLEANUP", "SDK_INFO").map { it.id }
        assertFalse(1L in left)
        assertTrue(2L in left)
    }

    @Test
    fun dataUsageRecordsWhatTheTasksUsed() {
        // One PUBLIC_IP run under task name "net" is what DATA_USAGE is expected to count for that
        // task.
        sdk.runTask("net", "PUBLIC_IP")
        val usage = values(sdk.runTask("daily", "DATA_USAGE"), "DATA_USAGE").getJSONArray("DATA_USAGE")
        val net = (0 until usage.length()).map { usage.getJSONObject(it) }.single { it.getString("TASK_NAME") == "net" }
        assertEquals(1, net.getInt("BACKGROUND_COUNT"))
    }

    @Test
    fun sdkAndDependencyInfoRecordTheVersions() {
        val results = sdk.runTask("daily", "SDK_INFO", "DEPENDENCY_INFO")
        val sdkInfo = values(results, "SDK_INFO")
        assertEquals("78.5.11", sdkInfo.getString("SDK_VERSION_NAME"))
        assertEquals(app.packageName, sdkInfo.getString("PACKAGE_NAME"))
        // Under Robolectric, Build.VERSION.SDK_INT is the emulated API level, which
        // DEPENDENCY_INFO must report.
        assertEquals(Build.VERSION.SDK_INT, values(results, "DEPENDENCY_INFO").getInt("ANDROID_SDK"))
    }
}
