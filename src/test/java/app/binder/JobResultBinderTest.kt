/*
 * Binds a client to TaskSdkService's job-result binder and registers two listeners: one throws
 * DeadObjectException on every call, and the other records each event. The test then runs the
 * manual task twice. The first run, with the server up, must go from start to finish, report
 * results for SPEED_TEST and UPLOAD_SPEED, and call the dying listener just once. The second run,
 * with the server stopped, must still start and finish and report an error.
 */
package app.binder

import android.content.Intent
import android.os.DeadObjectException
import android.os.Looper
import app.core.AppRuntime
import app.service.aidl.JobResultListener
import app.service.aidl.JobResultService
import com.raltatia.sdk.data.task.TaskSdkService
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.schedule.Schedule
import sdk.task.SdkTaskUseCase
import speedserver.SpeedServer
import java.time.Duration

/** A client bound to the SDK's service hears the jobs of a manual task, run against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class JobResultBinderTest {
    private val server = SpeedServer.startForApp()
    /**
     * Read and written only under its own lock, because the polling loop reads it while the
     * listeners append to it.
     */
    private val events = mutableListOf<String>()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The manual task needs the user's consent and the config.
        AppRuntime.consentRepository().setConsentGiven(true)
        AppRuntime.configFetchTask().run()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    /**
     * Clears the events, schedules the manual task, then pumps started services and the main
     * looper until a finish event arrives or 60 s pass. On a timeout it returns whatever was
     * heard, so the assertions fail and show the event list.
     */
    private fun runManualTask(): List<String> {
        synchronized(events) { events.clear() }
        SdkTaskUseCase(app).schedule("manual", Schedule.ONCE)
        val end = System.currentTimeMillis() + 60_000
        while (synchronized(events) { events.none { it.startsWith("finish") } } && System.currentTimeMillis() < end) {
            // Robolectric starts no services: hand the command sent (SCHEDULE_TASKS) to the SDK's service.
            generateSequence { shadowOf(app).nextStartedService }.forEach {
                // Passes each queued start intent to a fresh service instance, with flags 0 and
                // start id 1.
                Robolectric.buildService(TaskSdkService::class.java, it).create().startCommand(0, 1)
            }
            // The transfers time themselves by Robolectric's clock: keep it with real time.
            Thread.sleep(50)
            // Advances the looper by the same 50 ms that were just slept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // Returns a copy, so events that arrive later cannot change what the caller asserts on.
        return synchronized(events) { events.toList() }
    }

    @Test
    fun aBoundClientHearsStartResultErrorAndFinish() {
        val service = Robolectric.buildService(TaskSdkService::class.java).create().get()
        // The binder is chosen by the intent's action, here JOB_RESULT's name; the !! fails the
        // test if onBind returns null.
        val client = JobResultService.Stub.asInterface(service.onBind(Intent(BinderType.JOB_RESULT.name)))!!
        // A client whose process has died is dropped at its first event; the client after it still hears each event.
        var deadCalls = 0
        // Counts each call before throwing, so the assertion below can show that the listener was
        // dropped after its first event.
        fun dead() { deadCalls++; throw DeadObjectException() }
        client.addListener(object : JobResultListener {
            override fun onJobUpdated(id: String) = dead()
            override fun onFinish(id: String) = dead()
            override fun onResult(taskId: String, jobId: String, result: String) = dead()
            override fun onError(taskId: String, jobId: String, error: String) = dead()
            override fun onPartialResult(taskId: String, jobId: String, result: String) = dead()
            override fun onSuccess(id: String, result: String) = dead()
        })
        client.addListener(object : JobResultListener {
            override fun onJobUpdated(id: String) = record("start $id")
            override fun onFinish(id: String) = record("finish $id")
            override fun onResult(taskId: String, jobId: String, result: String) = record("result $taskId $jobId")
            override fun onError(taskId: String, jobId: String, error: String) = record("error $taskId $jobId")
            override fun onPartialResult(taskId: String, jobId: String, result: String) = Unit
            override fun onSuccess(id: String, result: String) = Unit
        })

        val run = runManualTask()
        // Takes the task id from the first event, which must be its start.
        val task = run.first().removePrefix("start ")
        assertEquals("finish $task", run.last())
        assertTrue(run.toString(), "result $task SPEED_TEST" in run && "result $task UPLOAD_SPEED" in run)
        // A count of one shows the dying listener got its first event and none after.
        assertEquals(1, deadCalls)

        server.stop()
        val failed = runManualTask()
        // With the server down, the run still ends with a finish; an empty list makes first()
        // throw.
        assertTrue(failed.toString(), failed.first().startsWith("start ") && failed.last().startsWith("finish "))
        assertTrue(failed.toString(), failed.any { it.startsWith("error ") })
    }

    /**
     * Returns Unit, so the listener overrides typed as Unit can call it even though add returns a
     * Boolean.
     */
    private fun record(event: String) = synchronized(events) { events.add(event); Unit }
}
