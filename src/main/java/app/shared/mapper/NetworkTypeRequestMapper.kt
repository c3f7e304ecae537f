package app.shared.mapper

import app.location.api.Converter
import coveragemap.ui.model.CoverageMapFilterSettings

/**
 * Lists the network types that the filter shows as the servers name them, one entry per type.
 */
class NetworkTypeRequestMapper : Converter<CoverageMapFilterSettings, List<String>> {
    /**
     * 2G and 3G share one switch, so it adds both names; with every switch off the list is empty.
     */
    override fun apply(input: CoverageMapFilterSettings): List<String> =
        (if (input.include2G3G) listOf("2G", "3G") else emptyList()) +
            (if (input.include4G) listOf("4G") else emptyList()) +
            (if (input.include5G) listOf("5G") else emptyList())
}
