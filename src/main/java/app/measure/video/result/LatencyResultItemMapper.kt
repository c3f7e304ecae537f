package app.measure.video.result

import app.core.measurement.latency.LatencyMeasurement
import app.task.mapper.Mapper
import sdk.core.engine.job.factory.result.LatencyValue

/** One endpoint's latency item: median, min and max of the round trips; -1 when no probe answered. */
class LatencyResultItemMapper : Mapper<LatencyMeasurement.Result, LatencyValue> {
    /**
     * Sorting puts min and max at the ends. The median is the upper middle for even counts: [10,
     * 20, 30, 40] gives 30. Every statistic is -1 when no time was recorded.
     */
    override fun map(input: LatencyMeasurement.Result): LatencyValue {
        val times = input.times.sorted()
        return LatencyValue(
            input.name, input.url,
            median = if (times.isEmpty()) -1 else times[times.size / 2],
            min = times.firstOrNull() ?: -1,
            max = times.lastOrNull() ?: -1,
            successCount = times.size,
            probeCount = input.probeCount
        )
    }
}
