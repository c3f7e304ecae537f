/*
 * When an animation ends, sets locationSearchButton to GONE so it no longer takes space in the
 * layout.
 */
package app.coverage.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SearchButtonHider(private val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        fragment.binding.locationSearchButton.visibility = View.GONE
    }


}
