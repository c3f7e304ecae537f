package app.measure.video.result

/** One download measurement: times in ms, speeds in kbps, sizes in bytes. */
class DownloadStats(
    val tts: Long,
    val speed: Long,
    val speedTrimmed: Long,
    val size: Long,
    val time: Long?,
    val filesizes: String?,
    val times: String?,
    val cdn: String,
    val ip: String,
    val host: String,
    val threads: Int,
    val unreliable: Int,
    val events: String?
)
