package app.coverage.data

/**
 * The x, y coordinates and zoom of one map tile.
 */
data class TileParams(val xTile: Int, val yTile: Int, val zoom: Int)
