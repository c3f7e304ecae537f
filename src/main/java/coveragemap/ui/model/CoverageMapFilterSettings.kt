package coveragemap.ui.model

/**
 * The coverage map's filter: the network types shown, the operator (0 for all) and the labels of
 * both for the filter card.
 */
data class CoverageMapFilterSettings(
    var include2G3G: Boolean,
    var include4G: Boolean,
    var include5G: Boolean,
    var useColorMap: Boolean,
    var networkId: Int,
    var operatorName: String,
    var networkType: String
)
