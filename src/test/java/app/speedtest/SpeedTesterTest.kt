/*
 * Runs the speed test through the SpeedTester bound in Koin against a local server and records
 * every state the listener reports. runTest sets the listener, initializes and starts the tester,
 * then ticks the main looper and delivers SDK service commands. It stops once JUST_COMPLETED
 * arrives or a minute has passed. One test checks the order of the phases and the speeds derived
 * from sizes and durations. The other stops the server to see the error flag set, then restarts
 * the server and runs again.
 */
package app.speedtest

import android.content.ComponentName
import android.os.Looper
import app.core.AppRuntime
import app.speedtest.model.CurrentSpeedTestResult
import com.raltatia.sdk.data.task.TaskSdkService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import speedserver.SpeedServer

/** The speed test through the app's Koin binding, run by the SDK against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SpeedTesterTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SpeedServer
    /**
     * Each entry pairs a reported state with its error flag at that moment. The flag is read from
     * the state itself, which the next run can change.
     */
    private val steps = mutableListOf<Pair<TestState, Boolean>>()
    /**
     * The latest result object the listener received.
     */
    private var result: CurrentSpeedTestResult? = null

    @Before
    fun setUp() {
        server = SpeedServer.startForApp()
        // Robolectric does not create bound services: hand bindService the binder the SDK's service gives.
        val binder = Robolectric.buildService(TaskSdkService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), binder)
        // The core task, run manually, needs the user's consent and the config.
        AppRuntime.consentRepository().setConsentGiven(true)
        AppRuntime.configFetchTask().run()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    /** Robolectric's clock, which the transfers time themselves by, moves only when told: keep it with real time. */
    private fun tick() {
        // Robolectric starts no services: hand the commands sent (SCHEDULE_TASKS) to the SDK's service.
        generateSequence { shadowOf(app).nextStartedService }.forEach {
            Robolectric.buildService(TaskSdkService::class.java, it).create().startCommand(0, 1)
        }
        // Each tick sleeps 50 ms of real time and advances the looper by the same 50 ms.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun runTest(): SpeedTester {
        steps.clear()
        // The tester comes from Koin, so the app's own binding is what runs.
        val tester = KoinJavaComponent.get(SpeedTester::class.java)
        tester.setListener(object : SpeedTester.Listener {
            override fun onNewValue(state: TestState, result: CurrentSpeedTestResult) {
                synchronized(steps) { steps.add(state to state.error) }
                this@SpeedTesterTest.result = result
            }
        })
        tester.initialize(app)
        // Idling once lets any work posted by initialize run before start() is called.
        shadowOf(Looper.getMainLooper()).idle()
        // start() reports whether the test was accepted, and false fails here at once.
        assertTrue(tester.start())
        val end = System.currentTimeMillis() + 60_000
        // The last state is read under the same lock the listener writes with. The loop ends on
        // JUST_COMPLETED or after 60 s.
        while (synchronized(steps) { steps.lastOrNull()?.first } != TestState.JUST_COMPLETED && System.currentTimeMillis() < end) {
            tick()
        }
        return tester
    }

    @Test
    fun runsPingDownloadUploadAgainstTheServer() {
        runTest()
        val order = steps.map { it.first }
        assertEquals(TestState.PING_RUNNING, order.first())
        assertEquals(TestState.JUST_COMPLETED, order.last())
        // Download's preparing step must come after the first step, and upload's preparing step
        // must come after download's.
        val download = order.indexOf(TestState.DL_PREPARING)
        val upload = order.indexOf(TestState.UL_PREPARING)
        assertTrue(order.toString(), download > 0 && upload > download)
        assertTrue(order.toString(), order.indexOf(TestState.UL_STARTED) > upload && order.indexOf(TestState.UL_RUNNING) > upload)
        // No step of a successful run carries the error flag.
        assertTrue(steps.none { it.second })
        val r = result!!
        assertTrue(r.minMedianLatency >= 0)
        assertTrue(r.downloadSize > 0 && r.uploadSize > 0)
        // Speed is size times 8 divided by duration in integer arithmetic: for example, 5000 over
        // a duration of 10 gives 4000.
        assertEquals(r.downloadSize * 8 / r.downloadTestDuration, r.downloadSpeed)
        assertEquals(r.uploadSize * 8 / r.uploadTestDuration, r.uploadSpeed)
        assertTrue(r.downloadSpeed > 0 && r.uploadSpeed > 0)
    }

    @Test
    fun aStoppedServerReachesTheListenerAsAnErrorThatTheNextRunClears() {
        // Stopping the server before the run makes the ping phase fail.
        server.stop()
        val tester = runTest()
        val order = steps.map { it.first }
        assertTrue(steps.toString(), steps.contains(TestState.PING_RUNNING to true))
        assertFalse(order.contains(TestState.UL_RUNNING))
        // The failed run reports its ping step with the error flag set, never reaches the upload
        // phase and gives a latency of -1.
        assertEquals(-1, result!!.minMedianLatency)

        // A new server is started and the same tester started again. The loop then waits for a
        // second JUST_COMPLETED.
        server = SpeedServer.startForApp()
        tester.start()
        val end = System.currentTimeMillis() + 60_000
        while (synchronized(steps) { steps.count { it.first == TestState.JUST_COMPLETED } } < 2 && System.currentTimeMillis() < end) {
            tick()
        }
        // The error flag lives on the enum constant, so the clean second run must have reset it.
        assertFalse(TestState.PING_RUNNING.error)
    }
}
