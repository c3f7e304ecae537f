/*
 * Supplies city suggestions for a search field, showing only cities whose names match the typed
 * text, ordered by distance from targetLocation. Android's Filter builds the matching list on a
 * worker thread. publishResults then swaps that list into filteredCityList and refreshes the rows.
 * Count, items and rows all read the filtered list, never the full list passed to ArrayAdapter.
 * Until a filter has run, the adapter therefore reports no rows.
 */
package app.coverage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.CityDistanceComparator
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.CityListAdapterModel
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.CityNameMatcher
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.City
import java.util.ArrayList
import java.util.Locale
import meteor.test.and.grade.internet.connection.speed.R

class SearchSuggestionAdapter(context: Context, private val cityList: CityListAdapterModel) :
    ArrayAdapter<City>(context, R.layout.search_view_result_row, cityList.cities) {

    private val lock = Any()
    private val filteredCityList = ArrayList<City>()
    /**
     * Reference point for sorting by distance, defaulting to 0,0. It is read during filtering, so
     * a change only affects the next filter pass.
     */
    var targetLocation = LatLng(0.0, 0.0)

    override fun getCount(): Int = filteredCityList.size

    /**
     * Each call returns a new filter, so no filter state carries across calls.
     */
    override fun getFilter(): Filter = CityFilter()

    override fun getItem(position: Int): City = filteredCityList[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val returnView = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.search_view_result_row, parent, false)
        val cityNameText = returnView.findViewById<TextView>(R.id.cityNameTextView)
        val countryNameText = returnView.findViewById<TextView>(R.id.countryNameTextView)
        val currentCity = filteredCityList[position]

        cityNameText.text = currentCity.cityName
        countryNameText.text = currentCity.countryName

        // Recycled rows may come from the last position, so the divider is reset every time
        val divider = returnView.findViewById<View>(R.id.divider)
        // The check uses the filtered count: with three results, only the row at position 2 hides
        // its divider.
        divider.visibility = if (position == count - 1) View.GONE else View.VISIBLE

        return returnView
    }

    inner class CityFilter : Filter() {
        override fun convertResultToString(resultValue: Any?): CharSequence {
            // When a suggestion is chosen, the city name goes into the text field instead of the
            // object's toString.
            return (resultValue as City).cityName
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes the text "null" through Kotlin's toString. Input is
            // lower-cased with US rules and trimmed before matching.
            val searchString = constraint.toString().lowercase(Locale.US).trim()
            val returnList = ArrayList<City>()

            // The matching cities are copied into returnList under the lock; publishResults later
            // replaces filteredCityList on the UI thread.
            synchronized(lock) {
                cityList.apply {
                    returnList.addAll(
                        cities.asSequence()
                            .filter(CityNameMatcher(searchString))
                            .sortedWith(CityDistanceComparator(targetLocation))
                            .toList()
                    )
                }
            }

            val results = FilterResults()
            results.values = returnList
            results.count = returnList.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filteredCityList.clear()
            filteredCityList.addAll(results.values as ArrayList<City>)
            notifyDataSetChanged()
        }
    }
}
