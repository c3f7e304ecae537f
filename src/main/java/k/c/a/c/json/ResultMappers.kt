/*
 * Holds one instance of each result mapper so that callers can pass them around as a single
 * object.
 */
package k.c.a.c.json

/**
 * Every parameter has a default, so the holder can be built with no arguments, or with only
 * selected mappers replaced. The core and latency mappers each get a new value mapper. The field
 * named tracerouteProgressResultMapper holds a TracerouteHopResultMapper.
 */
class ResultMappers(
    val coreResultMapper: CoreResultMapper = CoreResultMapper(ResultValueMapper()),
    val dailyResultMapper: DailyResultMapper = DailyResultMapper(),
    val udpProgressResultMapper: UdpProgressResultMapper = UdpProgressResultMapper(),
    val latencyResultMapper: LatencyResultMapper = LatencyResultMapper(LatencyValueMapper()),
    val downloadResultMapper: DownloadResultMapper = DownloadResultMapper(),
    val uploadResultMapper: UploadResultMapper = UploadResultMapper(),
    val videoResultMapper: VideoResultMapper = VideoResultMapper(),
    val publicIpResultMapper: PublicIpResultMapper = PublicIpResultMapper(),
    val reflectionResultMapper: ReflectionResultMapper = ReflectionResultMapper(),
    val tracerouteProgressResultMapper: TracerouteHopResultMapper = TracerouteHopResultMapper(),
)
