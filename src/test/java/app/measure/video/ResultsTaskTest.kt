package app.measure.video

import app.core.AppBase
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
    private val server = SpeedServer.startForApp()

    @After
    fun stop() = server.stop()

    @Test
    fun aRunBuildsTheUploadFromStoredResultsAndTheApiSecretGateRefusesIt() {
        val app = RuntimeEnvironment.getApplication()
        val sdk = AppBase().apply { setApplication(app) }
        sdk.consentRepository().setConsentGiven(true)
        val stored = sdk.jobResultRepository()
        val udpTask = Task(7, "udp")
        stored.addResult(udpTask, "UDP", udp("udp", 5000))
        stored.addResult(udpTask, "PUBLIC_IP", PublicIpResult(2, 7, "udp", "PUBLIC_IP", "", 5000, "203.0.113.5", "10.0.0.2", null))
        stored.addResult(udpTask, "UDP", udp("udp", 9000))
        stored.addResult(Task(8, "core"), "UDP", udp("core", 5000))
        // As the program builds a task's upload: SEND_TASK_RESULTS for the task's own results.
        val job = sdk.jobFactory().createTask(JobType.SEND_TASK_RESULTS.name, "udp") as ResultsTask
        val task = Task(7, "udp", jobs = listOf(job))
        job.task = task

        job.execute(app, "udp", 7, 0)

        // No API secrets: the task fails, nothing reaches the results endpoint and every result stays.
        assertEquals(TaskStatus.ERROR, task.state)
        assertTrue(SdkServer.receivedResults().isEmpty())
        assertEquals(4, stored.getResults().size)
        val payload = JSONObject(job.payload()!!)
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
        assertTrue(!rows[1].has("PUBLIC_IP"))
    }

    private fun udp(task: String, time: Long) = UdpResult(1, 7, task, "UDP", "", time, time.toInt(), 64, 100, 1.5f,
        null, "127.0.0.1", "localhost", "[1,2]", "[3,4]", null, false, null, "echo")
}
