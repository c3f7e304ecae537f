/*
 * On any click, dismisses the fragment's filtersDialog, then sets filtersDialogRef to null.
 */
package app.coverage.ui

import android.view.View

class FiltersDismissListener(
    private val fragment: CoverageMapFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.filtersDialog.dismiss()
        fragment.filtersDialogRef = null
    }
}
