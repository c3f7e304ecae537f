package coveragemap.ui.model

/**
 * The visible area of the map, its zoom and the network types and operators to ask about.
 */
data class NetworkQueryParams(
    val latMax: Double,
    val lngMax: Double,
    val latMin: Double,
    val lngMin: Double,
    val zoom: Float,
    val networkTypes: List<String>,
    val operatorIds: List<Int>
)
