package app.binder

import app.common.video.ProgressInfo
import app.common.video.VideoResource
import app.common.video.VideoRoutine
import app.data.video.VideoTestDetails
import app.service.aidl.VideoServiceStub
import app.service.aidl.VideoTestListener
import k.c.a.c.json.JsonUtils
import k.c.a.c.json.VideoTestDataMapper
import k.c.a.c.speedtest.ProgressListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoBinderTest {
    private val events = mutableListOf<String>()

    @Test
    fun videoDetailsGoToThePlayerAndItsProgressComesBack() {
        val binder = VideoBinder(VideoTestDataMapper(), JsonUtils())
        binder.listener = object : VideoTestListener {
            override fun onVideoTestDetails(details: VideoTestDetails) {
                events += "play ${details.url} ${details.quality} ${details.platformName}"
            }

            override fun onUnregister() {
                events += "unregister"
            }
        }
        binder.setListener(object : ProgressListener {
            override fun onStarted(progressInfo: ProgressInfo) {
                events += "started ${progressInfo.bytesDownloaded}"
            }

            override fun onFinished(progressInfo: ProgressInfo) {
                events += "finished ${progressInfo.bytesDownloaded} ${progressInfo.ip}"
            }

            override fun onCancelled() {
                events += "cancelled"
            }
        })
        binder.onBind(VideoResource("https://video.example/video/360_clipped.mp4", 5000, VideoRoutine.HOSTED, "SD"))

        // The player in the other process sees only the service stub.
        val player: VideoServiceStub = binder
        player.onStarted(progress(0))
        player.onFinished(progress(52000))
        player.onCancelled()
        binder.unregister()
        binder.setListener(null)
        player.onFinished(progress(1))

        assertEquals(listOf("play https://video.example/video/360_clipped.mp4 SD Hosted", "started 0",
            "finished 52000 10.0.0.7", "cancelled", "unregister"), events)
    }

    private fun progress(bytes: Long) = ProgressInfo(120, bytes, 0, "10.0.0.7", "", "ua", 35, VideoRoutine.HOSTED)
}
