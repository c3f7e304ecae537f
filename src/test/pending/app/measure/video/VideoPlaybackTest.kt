package app.measure.video

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import app.core.AppBase
import app.dependency.DependenciesChecker
import app.dependency.PlayerDependencies
import app.dependency.PlayerLibrary
import app.sdk.core.engine.measurement.video.VideoMeasurementResultMapper
import app.sdk.core.measure.testing.VideoTestFactory
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import task.execution.Task
import task.execution.TaskStatus
import videoserver.VideoServer
import java.time.Duration

/**
 * HELD (not built): the legacy video job run by the SDK inside a task against the stand-in video
 * server. Under Robolectric the player plays the clip through the MediaCodec shadow; these runs do
 * not end reliably yet (see the video branch's report).
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlaybackTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: VideoServer
    private lateinit var base: String

    private val sdk = object : AppBase() {
        // As TaskFactory builds the job (ordinal 13).
        override fun jobFactory() = JobFactory { name, _ ->
            if (name == JobType.VIDEO.name) VideoMeasurementJob(VideoTestFactory(app), VideoMeasurementResultMapper(),
                dateTimeRepository(), sharedJobDataRepository(), SpeedTestHelper())
            // The results job's place in the task: the scheduler hands the results on before it runs.
            else object : BackgroundJob(SpeedTestHelper()) {
                override val jobType = name
                override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
                    super.runTest(startTime, taskName, dataEndpoint, reAttempt)
                    finishRun(startTime, taskName)
                }
            }
        }
    }.apply { setApplication(app); configFetchTask().run() }

    @Before
    fun setUp() {
        server = VideoServer()
        base = server.start()
        // The device's H.264 decoder: under Robolectric, the MediaCodec shadow's plain stand-in.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(65536, 65536) { i, o -> o.put(i) })
        val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline)
            .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel4 } }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
                .setProfileLevels(levels.toTypedArray()).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                .build()).build())
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    /** Runs the video task's VIDEO job, keeping Robolectric's clock, which the player times itself by, with real time. */
    private fun runVideoJob(): Task {
        var task: Task? = null
        sdk.taskManager().runNow("video", "manual-sdk-video", listOf(JobType.VIDEO.name, JobType.SEND_RESULTS.name))
        val end = System.currentTimeMillis() + 120_000
        while (System.currentTimeMillis() < end) {
            sdk.taskManager().runningTasks.firstOrNull()?.let { task = it }
            if (task != null && sdk.taskManager().runningTasks.isEmpty()) break
            Thread.sleep(50)
            // Not before the player's first request, so that loading the player's classes takes no test time.
            if (server.requests > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(sdk.taskManager().runningTasks.isEmpty())
        return task!!
    }

    private fun storedResults() = sdk.taskSnapshotRepository().getTaskRecords()
        .filter { it.name == "job_results" && it.details.startsWith("VIDEO ") }
        .map { JSONObject(it.details.removePrefix("VIDEO ")) }

    @Test
    fun theLegacyVideoJobPlaysTheStandInVideoAndStoresItsMeasurement() {
        System.setProperty("speedtest.server", base)
        val task = runVideoJob()
        assertEquals(TaskStatus.WAITING_FOR_TRIGGERS, task.state)
        val result = storedResults().single()
        assertTrue(result.getBoolean("completed"))
        assertEquals("127.0.0.1", result.getString("ip"))
        assertTrue(result.getString("host").isNotEmpty())
        assertEquals("$base/video/360_clipped.mp4", result.getString("resource"))
        assertEquals("video/avc", result.getString("mime"))
        assertTrue(result.getString("codec").startsWith("avc1.42"))
        assertEquals(64, result.getInt("width"))
        assertTrue(result.getLong("totalLoadTime") >= 0)
        assertTrue(result.getDouble("playbackSeconds") >= 2.0)
    }

    @Test
    fun aMissingVideoFileFailsTheJobWithoutAResult() {
        System.setProperty("speedtest.server", "$base/gone")
        runVideoJob()
        assertTrue(storedResults().isEmpty())
    }
}
