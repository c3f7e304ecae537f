package app.common.video

/** What a played video has measured so far: times in ms from the start, bytes moved, and where from. */
class ProgressInfo(
    val startOffset: Long,
    val bytesDownloaded: Long,
    val bytesUploaded: Long,
    val ip: String,
    val ipv6: String,
    val userAgent: String,
    val latency: Long,
    val platform: VideoRoutine
)
