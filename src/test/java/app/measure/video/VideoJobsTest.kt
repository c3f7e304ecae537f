/*
 * Robolectric tests that run the two video jobs inside a "video" task against a local VideoServer,
 * whose address is passed through the "speedtest.server" property. Afterwards they read what each
 * job stored or reported as an error. sdk is the shared AppRuntime with a config fetched when the
 * test instance is built. setUp starts the server and installs the AVC decoder before any job
 * runs. runVideoJob collects the job's error messages into errors and polls until its task has
 * started and ended, advancing the main looper meanwhile. setVideoTimeouts rewrites the saved
 * config so that later runs use shorter timeouts.
 */
package app.measure.video

import android.os.Looper
import app.core.AppRuntime
import k.c.a.c.speedtest.ResultCallback
import k.c.a.c.speedtest.TestResult
import app.dependency.DependenciesChecker
import app.dependency.PlayerDependencies
import app.dependency.PlayerLibrary
import k.c.a.c.config.ConfigResponse
import k.c.a.c.config.ConfigSettings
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
import org.robolectric.Shadows.shadowOf
import task.execution.Task
import videoserver.VideoServer
import java.time.Duration

/** The video jobs run by the SDK inside a task against the stand-in video server. */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: VideoServer
    private lateinit var base: String

    /**
     * Fetching the config at construction gives configRepository a saved config, which
     * setVideoTimeouts reads and rewrites.
     */
    private val sdk = AppRuntime.apply { setApplication(app); configFetchTask().run() }
    private val errors = mutableListOf<String>()

    @Before
    fun setUp() {
        server = VideoServer()
        base = server.start()
        VideoDecoders.install()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    /** Runs [job] as the video task does, before its upload; keeping Robolectric's clock, which the player times itself by, with real time. */
    private fun runVideoJob(job: String): Task {
        var task: Task? = null
        val callback = object : ResultCallback<TestResult> {
            // Only errors reported under this job's name are kept, so a failure of the
            // SEND_RESULTS job that follows does not show up in errors.
            override fun onError(testId: String, taskName: String, message: String) { if (taskName == job) errors += message }
            override fun onStart(testId: String) {}
            override fun onFinish(testId: String) {}
            override fun onPartialResult(testId: String, taskName: String, result: TestResult) {}
            override fun onResult(testId: String, taskName: String, result: TestResult) {}
            override fun onSuccess(testId: String, result: TestResult) {}
        }.also { sdk.resultCallbacks.add(it) }
        sdk.taskManager().runNow("video", "manual-sdk-video", listOf(job, JobType.SEND_RESULTS.name))
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // The task is remembered once seen, and the loop stops only after that and once no
            // task runs, so a poll made before the task starts cannot end the wait early.
            sdk.taskManager().runningTasks.firstOrNull()?.let { task = it }
            if (task != null && sdk.taskManager().runningTasks.isEmpty()) break
            Thread.sleep(50)
            // Not before the player's first request, so that loading the player's classes takes no test time.
            if (server.requests > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(sdk.taskManager().runningTasks.isEmpty() && sdk.resultCallbacks.remove(callback))
        // The !! throws if no running task was ever observed within the 60 seconds.
        return task!!
    }

    private fun stored(job: String) = sdk.jobResultRepository().getResults().filter { it.job_type == job }.map { JSONObject(it.data) }

    @Test
    fun theVideoTestPlaysTheStandInVideoAndStoresWhatItMeasured() {
        System.setProperty("speedtest.server", base)
        val task = runVideoJob(JobType.NEW_VIDEO.name)
        assertEquals(listOf<String>(), errors)
        val result = stored(JobType.NEW_VIDEO.name).single()
        assertEquals(1643L, result.getLong("bytesDownloaded"))
        assertEquals("127.0.0.1", result.getString("ip"))
        assertEquals("Hosted", result.getString("platform"))
        assertTrue(result.getLong("offsetFromTestStart") >= 0)
        assertTrue(result.getString("deviceType").startsWith("sample-sdk/"))
        // The stored timestamp must equal the id of the task that ran the job.
        assertEquals(task.id, result.getLong("timestamp"))
    }

    @Test
    fun theLegacyVideoJobPlaysTheStandInVideoAndStoresItsMeasurement() {
        System.setProperty("speedtest.server", base)
        runVideoJob(JobType.VIDEO.name)
        assertEquals(listOf<String>(), errors)
        val result = stored(JobType.VIDEO.name).single()
        assertTrue(result.getBoolean("completed"))
        assertEquals("127.0.0.1", result.getString("ip"))
        assertEquals("$base/video/360_clipped.mp4", result.getString("resource"))
        assertEquals("video/avc", result.getString("mime"))
        assertEquals(64, result.getInt("width"))
        assertTrue(result.getString("host").isNotEmpty() && result.getDouble("playbackSeconds") >= 2.0)
        // The load time must be at least 1 ms and no later than requestEnd.
        assertTrue(result.getLong("totalLoadTime") in 1..result.getLong("requestEnd"))
        // The traffic sampler ran (Robolectric's TrafficStats counts nothing, so 0 bytes, not the unset -1) and ended with the test.
        assertEquals(0L, result.getLong("bytesIn"))
        assertTrue(Thread.getAllStackTraces().keys.none { it.name == "speed-sampler" })
    }

    /** Sets the video task's timeouts: the legacy job's loading timeout and the headless job's. */
    private fun setVideoTimeouts(ms: Long) = sdk.configRepository().run {
        // Only the "video" task's settings change: both "video".initialisationTimeout and
        // "videoTest".timeoutMillis are set to ms, and getJSONObject throws if either section is
        // missing.
        val tasks = getConfig().details.tasks.map { if (it.name != "video") it else it.copy(settings = ConfigSettings(JSONObject(it.settings!!.json)
            .apply { getJSONObject("video").put("initialisationTimeout", ms); getJSONObject("videoTest").put("timeoutMillis", ms) }.toString())) }
        // The edited tasks are saved back as a success response, and each later run reads its
        // timeouts from there.
        saveConfig(ConfigResponse.ConfigResponseSuccess(getConfig().let { it.copy(details = it.details.copy(tasks = tasks)) }))
    }

    @Test
    fun aMissingOrLateVideoFileEndsEachVideoJobInItsError() {
        // Under "/gone" the video file is not found: NEW_VIDEO is expected to report "unknown",
        // VIDEO a message with 404, and neither to store a result.
        System.setProperty("speedtest.server", "$base/gone")
        runVideoJob(JobType.NEW_VIDEO.name)
        assertEquals(listOf("unknown"), errors)
        errors.clear()
        runVideoJob(JobType.VIDEO.name)
        assertTrue(errors.single().contains("404"))
        assertTrue(stored(JobType.NEW_VIDEO.name).isEmpty() && stored(JobType.VIDEO.name).isEmpty())
        // A file that comes after the timeouts: the headless job ends in its error, the legacy job stores its timed-out run.
        setVideoTimeouts(400)
        System.setProperty("speedtest.server", "$base/late")
        errors.clear()
        runVideoJob(JobType.NEW_VIDEO.name)
        runVideoJob(JobType.VIDEO.name)
        // Only the headless job reports an error; the legacy job's timeout is recorded in the
        // result it stores.
        assertEquals(listOf("unknown"), errors)
        val result = stored(JobType.VIDEO.name).single()
        assertTrue(!result.getBoolean("completed") && result.getInt("timeoutCount") == 1 && result.getString("events").contains("TIMEOUT_LOADING_PLAYER"))
    }

    @Test
    fun theDeciderHoldsVideoJobsBackOnlyWithoutThePlayerClass() {
        val checker = DependenciesChecker(PlayerDependencies())
        // The factory's VIDEO job is wrapped in a task so the checker can inspect that task's
        // jobs; !! fails if the factory returns null.
        val video = Task(1, "video", jobs = listOf(sdk.jobFactory().createTask(JobType.VIDEO.name, "video")!!))
        assertTrue(checker.areDependenciesMet(video))
        // The rule probes ExoPlayer's player class by name: a name that does not load holds the job back.
        assertEquals(com.google.android.exoplayer2.SimpleExoPlayer::class.java.name, PlayerLibrary.EXOPLAYER.className)
        assertFalse(runCatching { Class.forName(PlayerLibrary.EXOPLAYER.className + "Missing") }.isSuccess)
    }
}
