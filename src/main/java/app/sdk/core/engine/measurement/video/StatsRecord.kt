package app.sdk.core.engine.measurement.video

/** One event of a player test, at [elapsed] ms from its start. */
data class StatsRecord(val name: String, val value: Any?, val elapsed: Long)
