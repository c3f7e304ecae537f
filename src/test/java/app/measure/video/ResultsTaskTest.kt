/*
 * Tests for the SEND_TASK_RESULTS upload. Results are stored directly in the job result repository
 * under hand-made Task objects, then the upload job is run and the payload it built is inspected.
 * upload() creates the job through the job factory, attaches a Task and executes it. It checks
 * that the run ends in ERROR with nothing received by the server before returning the payload. The
 * UDP test checks how one task's results of one moment merge into a row, and the video test that
 * both video result types become rows.
 */
package app.measure.video

import app.core.AppBase
import app.measure.video.result.ResultRecord
import app.sdk.core.measure.video.result.VideoJobResult.VideoResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.engine.job.factory.result.PublicIpResult
import sdk.core.engine.job.factory.result.UdpResult
import speedserver.SdkServer
import speedserver.SpeedServer
import task.execution.Task
import task.execution.TaskStatus

@RunWith(RobolectricTestRunner::class)
class ResultsTaskTest {
    /**
     * JUnit makes a new instance per test method, so each test starts its own server here and
     * stop() ends it.
     */
    private val server = SpeedServer.startForApp()

    @After
    fun stop() = server.stop()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Unlike the other test classes, this builds a fresh AppBase rather than using the shared
     * AppRuntime.
     */
    private val sdk = AppBase().apply { setApplication(app) }

    /** Runs the task's upload as the program builds it: with no API secrets, it fails and nothing reaches the results endpoint. */
    private fun upload(taskName: String, id: Long): JSONObject {
        val job = sdk.jobFactory().createTask(JobType.SEND_TASK_RESULTS.name, taskName) as ResultsTask
        val task = Task(id, taskName, jobs = listOf(job))
        // The job reports its outcome through this task, whose state is checked right after the
        // run.
        job.task = task
        job.execute(app, taskName, id, 0)
        assertEquals(TaskStatus.ERROR, task.state)
        assertTrue(SdkServer.receivedResults().isEmpty())
        // The payload is read after the failed run, so it is still built even though the upload
        // was refused.
        return JSONObject(job.payload()!!)
    }

    @Test
    fun aRunBuildsTheUploadFromStoredResultsAndTheApiSecretGateRefusesIt() {
        sdk.consentRepository().setConsentGiven(true)
        val stored = sdk.jobResultRepository()
        val udpTask = Task(7, "udp")
        // udp() stores the time as the packet count too, so this row reads back with
        // UDP_PACKETS_SENT 5000 and the one below with 9000.
        stored.addResult(udpTask, "UDP", udp("udp", 5000))
        // Stored at time 5000 under the same task 7 as the first UDP result, so the two are
        // expected to share one report row.
        stored.addResult(udpTask, "PUBLIC_IP", PublicIpResult(2, 7, "udp", "PUBLIC_IP", "", 5000, "203.0.113.5", "10.0.0.2", null))
        stored.addResult(udpTask, "UDP", udp("udp", 9000))
        // Task 8 "core" has a UDP result at the same time 5000, but the upload for "udp" must
        // leave it out.
        stored.addResult(Task(8, "core"), "UDP", udp("core", 5000))
        // As the program builds a task's upload: SEND_TASK_RESULTS for the task's own results.
        val payload = upload("udp", 7)

        // Every result stays.
        assertEquals(4, stored.getResults().size)
        val installation = payload.getJSONObject("installation")
        assertEquals(app.packageName, installation.getString("packageName"))
        assertEquals("", installation.getString("apiKey"))
        // The udp task's results of one moment share a row; the core task's result is left out.
        val rows = payload.getJSONArray("reports").let { a -> List(a.length()) { a.getJSONObject(it) } }
            .sortedBy { it.getInt("UDP_PACKETS_SENT") }
        assertEquals(listOf(5000, 9000), rows.map { it.getInt("UDP_PACKETS_SENT") })
        assertEquals("203.0.113.5", rows[0].getString("PUBLIC_IP"))
        assertEquals("127.0.0.1", rows[0].getString("UDP_IP"))
        assertEquals(2, rows[0].getLong("UDP_ECHO_FACTOR"))
        // Only a 5000 PUBLIC_IP result was stored, so the 9000 row has none.
        assertTrue(!rows[1].has("PUBLIC_IP"))
    }

    @Test
    fun aVideoTasksUploadHoldsItsVideoResults() {
        sdk.consentRepository().setConsentGiven(true)
        val video = Task(9, "video")
        // As each video job stores its result: NEW_VIDEO (the bundled task's) and the legacy VIDEO.
        sdk.jobResultRepository().addResult(video, "NEW_VIDEO", ResultRecord.Builder(5000, 5000, "video", "NEW_VIDEO", "", 120,
            1643, 0, -1, -1, -1, -1, "127.0.0.1", "", "Hosted", "", "", -1, false, "", false, "", "ua", 40, -1, "-", -1, -1, "",
            -1, -1, -1.0, -1.0, -1.0, -1, -1, -1, "", -1, -1).build())
        sdk.jobResultRepository().addResult(video, "VIDEO", VideoResult(2, 9000, "video", "VIDEO", "", 9000, 10, 2110, 300,
            2, 0, 0, "[]", "[]", "Hosted", "ExoPlayer", "360.mp4", 90, true, "", false, "127.0.0.1", "127.0.0.1", 1643, 0,
            "video/avc", 48, 0, "avc", 64, 48, 150.0, 2.0, 90.0, 0, 0, 0, "[]", 0, 500))
        val rows = upload("video", 9).getJSONArray("reports").let { a -> List(a.length()) { a.getJSONObject(it) } }
            .sortedBy { it.getString("NAME") }
        assertEquals(listOf("NEW_VIDEO", "VIDEO"), rows.map { it.getString("NAME") })
        assertEquals(listOf(120L, 90L), rows.map { it.getLong("VT_INITIALISATION_TIME") })
        assertEquals(listOf(40L, 150L), rows.map { it.getLong("VT_TIME_TO_FIRST_FRAME") })
        assertEquals(1643, JSONObject(rows[0].getString("VT_TRAFFIC")).getLong("received"))
        assertEquals("Hosted", rows[0].getString("VT_PLATFORM_TESTED"))
        assertEquals(0.15, rows[1].getDouble("VT_STALLING_RATIO"), 0.001)
        assertEquals(2100, rows[1].getLong("VT_TEST_DURATION"))
    }

    /**
     * The Int after the time is the time itself, which the first test reads back as
     * UDP_PACKETS_SENT to tell rows apart.
     */
    private fun udp(task: String, time: Long) = UdpResult(1, 7, task, "UDP", "", time, time.toInt(), 64, 100, 1.5f,
        null, "127.0.0.1", "localhost", "[1,2]", "[3,4]", null, false, null, "echo")
}
