package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import android.location.Location

/**
 * A city that the coverage map's search offers, with where it lies.
 */
data class City(val cityName: String, val countryName: String, val location: Location)
