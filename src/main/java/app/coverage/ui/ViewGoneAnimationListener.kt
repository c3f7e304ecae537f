package app.coverage.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

// Clears the animating flag, hides the view and runs the callback once the animation ends
class ViewGoneAnimationListener(val view: CardView, private val onEnd: () -> Unit) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        // The flag is cleared before onEnd runs, so the callback sees the view as no longer
        // animating.
        view.setTag(R.id.IS_ANIMATING_TAG, false)
        view.visibility = View.GONE
        onEnd()
    }

}
