/*
 * Checks the round trip between the video test and the player through the bound service. Binding
 * with the VIDEO action returns a VideoBinder, and the runtime then exposes a remote callback. A
 * resource sent through that callback reaches the binder's listener as details to play. Progress
 * the player reports on the stub reaches the callback's ProgressListener. The events list records
 * both directions in order, so one equality check covers what was forwarded and what was dropped.
 */
package app.binder

import android.content.Intent
import app.common.video.ProgressInfo
import app.common.video.VideoResource
import app.common.video.VideoRoutine
import app.data.video.VideoTestDetails
import app.core.AppRuntime
import app.service.aidl.VideoServiceStub
import app.service.aidl.VideoTestListener
import k.c.a.c.speedtest.ProgressListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.raltatia.sdk.data.task.TaskSdkService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoBinderTest {
    private val events = mutableListOf<String>()

    @Test
    fun videoDetailsGoToThePlayerAndItsProgressComesBack() {
        val service = Robolectric.buildService(TaskSdkService::class.java).create().get()
        val binder = service.onBind(Intent(BinderType.VIDEO.name)) as VideoBinder
        // The video test reaches the bound binder through the locator.
        val remote = AppRuntime.remoteCallback!!
        binder.listener = object : VideoTestListener {
            override fun onVideoTestDetails(details: VideoTestDetails) {
                events += "play ${details.url} ${details.quality} ${details.platformName}"
            }

            override fun onUnregister() {
                events += "unregister"
            }
        }
        remote.setListener(object : ProgressListener {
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
        // The binder's listener records this as a play event with the URL, the quality and the
        // platform name, and the assertion expects Hosted for VideoRoutine.HOSTED.
        remote.onBind(VideoResource("https://video.example/video/360_clipped.mp4", 5000, VideoRoutine.HOSTED, "SD"))

        // The player in the other process sees only the service stub.
        val player: VideoServiceStub = binder
        player.onStarted(progress(0))
        player.onFinished(progress(52000))
        player.onCancelled()
        binder.unregister()
        // With the listener cleared after unregister, the finish of 1 byte below adds no entry, so
        // the expected list ends at unregister.
        binder.setListener(null)
        player.onFinished(progress(1))

        assertEquals(listOf("play https://video.example/video/360_clipped.mp4 SD Hosted", "started 0",
            "finished 52000 10.0.0.7", "cancelled", "unregister"), events)
    }

    private fun progress(bytes: Long) = ProgressInfo(120, bytes, 0, "10.0.0.7", "", "ua", 35, VideoRoutine.HOSTED)
}
