package app.measure.video.result

/** The latency of each endpoint measured in one run. */
class LatencyReport(val unreliable: Int?, val events: String?, val endpoints: List<EndpointResult>)
