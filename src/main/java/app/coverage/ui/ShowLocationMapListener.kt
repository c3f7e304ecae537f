/*
 * Animator listener that keeps the search card visible and enables it once its rotate-in animation
 * ends, so it accepts input.
 */
package app.coverage.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ShowLocationMapListener(private val owner: CoverageMapFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        owner.binding!!.searchCard.apply {
            visibility = View.VISIBLE
            isEnabled = true
        }
    }
}
