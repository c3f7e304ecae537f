/*
 * Reads the item at the clicked position from the list's adapter and passes it to the search
 * card's itemClick callback, if one is set.
 */
package app.search.listeners

import android.view.View
import android.widget.AdapterView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class ItemClickHandler(private val searchCard: SearchCardView) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val city = parent.adapter.getItem(position)
        searchCard.itemClick?.invoke(city)
    }
}
