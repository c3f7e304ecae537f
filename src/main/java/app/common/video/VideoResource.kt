package app.common.video

/** The video a test plays: where it is, how long it should play, at which quality, and on what platform. */
class VideoResource(
    val url: String,
    val expectedDuration: Long,
    val videoRoutine: VideoRoutine,
    val quality: String = ""
) {
    val platform: VideoRoutine
        get() = videoRoutine

    override fun toString() = "VideoResource(url=$url, expectedDuration=$expectedDuration, routine=$videoRoutine, quality=$quality)"
}
