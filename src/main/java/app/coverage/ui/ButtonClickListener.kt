/*
 * Routes clicks on the coverage map screen by an integer action code fixed at construction. Each
 * code triggers one reaction through the fragment's view model or binding. Code 1 opens the search
 * card with three animations running at once, and their end listeners finish hiding and enabling
 * the views. Code 4 slides the permission views by the height of the background permission view.
 * The binding is dereferenced with !!, so clicks must arrive while the fragment's view exists.
 */
package app.coverage.ui

import android.view.View
import coveragemap.ui.state.CoverageMapEffect

class ButtonClickListener(private val action: Int, private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> fragment.viewModel().handleButtonClick()
            1 -> {
                // Disabled before the 400 ms shrink starts, so further taps cannot restart the
                // search sequence while it runs.
                fragment.binding!!.locationSearchButton.isEnabled = false
                fragment.viewModel().loadCities()
                fragment.binding!!.locationSearchButton.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(400L)
                    .setListener(SearchButtonHider(fragment))
                fragment.binding!!.searchCard.apply {
                    visibility = View.VISIBLE
                    // The card starts edge-on at -90 degrees about the X axis and turns flat over
                    // 200 ms; ShowLocationMapListener then enables it.
                    rotationX = -90f
                    animate()
                        .rotationX(0f)
                        .setDuration(200L)
                        .setListener(ShowLocationMapListener(fragment))
                }
                fragment.binding!!.operatorFilterCardView.operatorCardView.animate()
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200L)
                    .setListener(HideOperatorCardListener(fragment))
            }
            2 -> {
                fragment.viewModel().let {
                    // Without permission only CheckLocationPermission is emitted; the network filter is shown just
                    // when granted.
                    if (it.permissionChecker.isGranted()) {
                        it.emit(CoverageMapEffect.ShowNetworkFilter(it.networkFilters, it.selectedNetworkFilter))
                    } else {
                        it.emit(CoverageMapEffect.CheckLocationPermission)
                    }
                }
            }
            3 -> fragment.viewModel().emit(CoverageMapEffect.Refresh)
            4 -> {
                fragment.binding!!.locationPermissionMapImage.setOnClickListener(PermissionMapImageClickListener(fragment))
                // All five views share one distance so they shift together; a view that has not
                // been laid out yet reports a height of 0.
                val distanceToRemove = fragment.binding!!.backgroundLocationPermissionView.root.height.toFloat()
                fragment.animateView(fragment.binding!!.backgroundLocationPermissionView.root, distanceToRemove, null)
                fragment.animateView(fragment.binding!!.locationPermissionMapImage, distanceToRemove, null)
                fragment.animateView(fragment.binding!!.coverageMapLegend.root, distanceToRemove, null)
                fragment.animateView(fragment.binding!!.locateMeButton, distanceToRemove, null)
                fragment.animateView(fragment.binding!!.locationSearchButton, distanceToRemove, null)
            }
            5 -> fragment.viewModel().emit(CoverageMapEffect.OpenAppSettings)
            else -> throw NullPointerException()
        }
    }
}
