package app.common.video

import k.c.a.c.speedtest.ProgressListener

/** Turns a player's progress, local or remote, into the video test's results for [listener]. */
class VideoTestResultProcessor : ProgressListener {
    @Volatile
    var listener: Listener? = null
    @Volatile
    private var last: ProgressInfo? = null

    interface Listener {
        fun onVideoResult(videoTestData: ProgressInfo)
        fun onComplete(videoTestData: ProgressInfo)
        fun onInterrupted(videoTestData: ProgressInfo)
    }

    override fun onStarted(progressInfo: ProgressInfo) {
        // Kept so that a later cancel can report the progress reached.
        last = progressInfo
        listener?.onVideoResult(progressInfo)
    }

    override fun onFinished(progressInfo: ProgressInfo) {
        last = progressInfo
        listener?.onComplete(progressInfo)
    }

    /** An interruption carries the progress last reported; before any, there is nothing to report. */
    override fun onCancelled() {
        last?.let { listener?.onInterrupted(it) }
    }
}
