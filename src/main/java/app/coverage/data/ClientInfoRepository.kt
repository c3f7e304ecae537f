package app.coverage.data

/**
 * Gives the client's facts as the query params that start every tile request; unknown facts are
 * left out.
 */
class ClientInfoRepository(
    val clientInfo: ClientInfo
) {
    /**
     * linkedMapOf keeps this order in the query. filterValues drops a null app or consent version.
     */
    val baseParams: Map<String, String?> = linkedMapOf(
        "appVersion" to clientInfo.appVersionName,
        "consentVersion" to clientInfo.consentVersion?.toString(),
        "model" to clientInfo.model,
        "sdk" to clientInfo.sdkInt.toString()
    ).filterValues { it != null }
}
