package app.sdk.core.engine.measurement.video

/** What a player test reports while it loads and plays a video, and when it has measured it. */
interface VideoEventListener {
    fun onLoadStart(url: String?)
    fun onStart()
    fun onBuffering()
    fun onSeek()
    fun onStalled()
    fun onEnded()
    fun onError(error: String)
    fun onClose()
    fun onPosition(position: Long)
    /**
     * Receives the finished measurement, after onGettingInformation when probing runs.
     */
    fun onMeasured(videoMeasurementInfo: VideoMeasurementInfo)
    /**
     * The record may be null, so implementations must check it.
     */
    fun onCustomEvent(record: StatsRecord?)

    /** The test has ended and probes the video's metadata before it reports. */
    fun onGettingInformation() {}
}
