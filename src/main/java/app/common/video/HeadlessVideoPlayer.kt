package app.common.video

import android.content.Context
import android.os.HandlerThread
import app.core.measurement.NetworkTools
import k.c.a.c.speedtest.ProgressListener
import task.scheduling.DateTimeRepository
import vendor.metrics.sdk.api.video.VideoPlayerSource
import java.util.concurrent.Executor

/** Plays the headless video test's sessions on its own looper thread, with the parts in [factory]. */
class HeadlessVideoPlayer(val factory: Factory) {
    var playerThread: HandlerThread? = null
    var session: VideoPlayerSource<*>? = null

    /** What a session's player is made with. */
    class Factory(val context: Context, val dateTimeRepository: DateTimeRepository, val progressListener: ProgressListener,
                  val ipHostDetector: NetworkTools, val executor: Executor)

    /** Stops the session's video as interrupted, on the player's thread. */
    fun stop() {
        /**
         * stopVideo runs on the session's handler, the player's thread, not on the caller's. true
         * marks the stop as interrupted, and with no session nothing happens.
         */
        session?.let { source -> source.timerHandler.post { source.stopVideo(true) } }
    }
}
