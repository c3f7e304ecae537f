/*
 * Sealed set of one-off effects; every case except ShowNetworkFilter is a data-free object, while
 * ShowNetworkFilter bundles the current filter settings with the operator list to show.
 */
package coveragemap.ui.state

import app.location.listener.LocationMarker
import coveragemap.ui.model.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

sealed class CoverageMapEffect : LocationMarker {
    object Refresh : CoverageMapEffect()
    object RequestBackgroundPermission : CoverageMapEffect()
    object CheckLocationPermission : CoverageMapEffect()
    object Back : CoverageMapEffect()
    object ShowBackgroundPermissionSheet : CoverageMapEffect()
    object OpenAppSettings : CoverageMapEffect()
    object ShowBackgroundPermissionThanks : CoverageMapEffect()
    object OpenSettingsAndDismiss : CoverageMapEffect()
    /**
     * Being a data class, two instances with equal settings and operator lists compare equal.
     */
    data class ShowNetworkFilter(
    val filterSettings: CoverageMapFilterSettings,

    val operatorList: ArrayList<OperatorNetwork>): CoverageMapEffect()
}
