package app.measure.video.result

/** One endpoint's latency: the statistics in ms, the samples as text and as JSON. */
class EndpointResult(
    val name: String,
    val url: String,
    val host: String,
    val mean: Float,
    val median: Float,
    val min: Int,
    val max: Int,
    val nr: Int,
    val full: String,
    val ip: String,
    val successCount: Float,
    val resultsJson: String
)
