package app.shared.mapper

import app.location.api.Converter
import coveragemap.ui.model.CoverageMapFilterSettings

/**
 * Names the network types that the filter shows, as the filter card's label: "2G/3G, 4G".
 */
class SelectedNetworkTypeMapper : Converter<CoverageMapFilterSettings, String> {
    /**
     * A switch that is off leaves its name out, and the order is always 2G/3G, then 4G, then 5G.
     */
    override fun apply(input: CoverageMapFilterSettings): String = listOfNotNull(
        "2G/3G".takeIf { input.include2G3G },
        "4G".takeIf { input.include4G },
        "5G".takeIf { input.include5G }
    ).joinToString(", ")
}
