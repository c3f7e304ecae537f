package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import java.util.Locale

/**
 * Matches the cities whose name contains the search string, which comes lowercased and trimmed.
 */
class CityNameMatcher(private val searchString: String) : (City) -> Boolean {
    /**
     * Locale.US keeps the lowercasing the same under any device locale. An empty search string
     * matches every city.
     */
    override fun invoke(city: City): Boolean = city.cityName.lowercase(Locale.US).contains(searchString)
}
