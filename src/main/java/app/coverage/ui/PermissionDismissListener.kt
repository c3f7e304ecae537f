/*
 * On click, detaches the permission image's listener and passes the permission card, that image,
 * the legend and both map buttons to slideOut.
 */
package app.coverage.ui

import android.view.View

class PermissionDismissListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.binding.locationPermissionMapImage.setOnClickListener(null)
        // All five views get the card's negated height, e.g. a card 300 px tall gives -300f.
        val cardHeight = -fragment.binding.backgroundLocationPermissionView.root.height.toFloat()
        fragment.slideOut(fragment.binding.backgroundLocationPermissionView.root, cardHeight, null)
        fragment.slideOut(fragment.binding.locationPermissionMapImage, cardHeight, null)
        fragment.slideOut(fragment.binding.coverageMapLegend.root, cardHeight, null)
        fragment.slideOut(fragment.binding.locateMeButton, cardHeight, null)
        fragment.slideOut(fragment.binding.locationSearchButton, cardHeight, null)
    }
}
