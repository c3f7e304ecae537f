package app.network.ui

/**
 * The results map's top stats: how many tests, at how many places, and the share of them on
 * cellular (0 to 1).
 */
class SpeedResult(val testsCount: Long = 0L, val placesCount: Long = 0L, val cellRatio: Float = 0.0f)
