/*
 * Forwards only the Done action from the search field to the search card's editorActionListener.
 * It reports Done as handled even when no listener is set. Other actions return false and get
 * default handling.
 */
package app.search.listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class EditorActionHandler(private val searchCard: SearchCardView) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                searchCard.editorActionListener?.invoke(v, actionId, event)
                true
            }
            else -> false
        }
    }
}
