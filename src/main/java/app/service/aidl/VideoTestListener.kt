package app.service.aidl

import app.data.video.VideoTestDetails

/** A player in another process: it is told which video to play, and when to stop listening. */
interface VideoTestListener {
    fun onVideoTestDetails(details: VideoTestDetails)

    fun onUnregister()
}
