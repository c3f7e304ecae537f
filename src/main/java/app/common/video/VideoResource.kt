package app.common.video

/** The video a test plays: where it is, how long it should play, at which quality, and on what platform. */
class VideoResource(
    url: String,
    val expectedDuration: Long,
    val videoRoutine: VideoRoutine,
    val quality: String = ""
) {
    /** The address, with the "speedtest.server" setting applied as the legacy test's resource applies it. */
    val url: String = app.netspeed.stats.VideoResource(url).url

    /**
     * The same value as videoRoutine.
     */
    val platform: VideoRoutine
        get() = videoRoutine

    /**
     * Shows the address after the setting has been applied.
     */
    override fun toString() = "VideoResource(url=$url, expectedDuration=$expectedDuration, routine=$videoRoutine, quality=$quality)"
}
