package app.coverage.ui

import android.view.View
import coveragemap.ui.state.CoverageMapEffect

/**
 * A tap on the background-location image opens the sheet that asks for location all the time.
 */
class PermissionMapImageClickListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Always shows the sheet. SwitchClickListener's button requests the permission first.
        fragment.getViewModel().postAction(CoverageMapEffect.ShowBackgroundPermissionSheet)
    }
}
