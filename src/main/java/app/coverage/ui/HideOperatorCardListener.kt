/*
 * Animator listener that removes the operator filter card from layout, setting it to GONE, once
 * its shrink-and-fade animation ends.
 */
package app.coverage.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOperatorCardListener(private val owner: CoverageMapFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        owner.binding!!.operatorFilterCardView.operatorCardView.visibility = View.GONE
    }
}
