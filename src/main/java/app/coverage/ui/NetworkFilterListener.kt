/*
 * Copies the networkType of the checked button's OperatorNetwork tag into the filter, then calls
 * the viewModel's applyFilters.
 */
package app.coverage.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import app.coverage.model.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class NetworkFilterListener(
    private val fragment: CoverageMapFragment,
    private val filter: CoverageMapFilterSettings
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // checkedId is -1 when the group's selection is cleared; nothing is applied then.
        if (checkedId != -1) {
            val checkedButton: RadioButton = group.findViewById(checkedId)
            // A null tag is skipped, while a tag of any other type makes this cast throw.
            val network = checkedButton.tag as OperatorNetwork?
            if (network != null) {
                filter.networkType = network.networkType
                fragment.viewModel.applyFilters()
            }
        }
    }
}
