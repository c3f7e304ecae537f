package app.binder

import android.os.RemoteException
import k.c.a.c.json.JsonUtils
import k.c.a.c.json.VideoTestDataMapper
import k.c.a.c.speedtest.ProgressListener
import k.c.a.c.speedtest.RemoteCallback
import app.common.video.ProgressInfo
import app.common.video.VideoResource
import app.data.video.VideoTestDetails
import app.service.aidl.VideoServiceStub
import app.service.aidl.VideoTestListener

class VideoBinder(private val videoTestDataMapper: VideoTestDataMapper,
                  private val videoResourceMapper: JsonUtils) : VideoServiceStub(),
    RemoteCallback {
  var listener: VideoTestListener? = null
  private var callback: ProgressListener? = null

  @Throws(RemoteException::class)
  override fun onBind(videoResource: VideoResource) {
    // Copies only url, quality and platform name from the video resource.
    val details = VideoTestDetails()
    videoResourceMapper.apply {
      details.url = videoResource.url
      details.quality = videoResource.quality
      details.platformName = videoResource.platform.platformName
    }
    // Without a listener set, the details are dropped.
    listener?.onVideoTestDetails(details)
  }

  /**
   * Stores the progress callback that the player's progress is passed to; the test listener is
   * assigned directly through the listener property.
   */
  override fun setListener(callback: ProgressListener?) {
    this.callback = callback
  }

  override fun onStarted(progressInfo: ProgressInfo) {
    callback?.onStarted(progressInfo)
  }

  override fun onFinished(progressInfo: ProgressInfo) {
    callback?.onFinished(progressInfo)
  }

  override fun onCancelled() {
    callback?.onCancelled()
  }

  override fun unregister() {
    listener?.onUnregister()
  }
}
