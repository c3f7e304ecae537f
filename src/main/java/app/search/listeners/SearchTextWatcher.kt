/*
 * Keeps the search card's clear button in step with the text: hidden while the field is null or
 * empty, shown otherwise. INVISIBLE keeps the button's layout space while it is hidden.
 */
package app.search.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchTextWatcher(private val searchCard: SearchCardView) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        if (editable.isNullOrEmpty()) {
            searchCard.binding.clearButton.visibility = View.INVISIBLE
        } else {
            searchCard.binding.clearButton.visibility = View.VISIBLE
        }
    }
}
