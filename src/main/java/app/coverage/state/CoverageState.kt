/*
 * Builds the city list by parsing a bundled CSV resource line by line into City objects, each
 * carrying its coordinates in a Location.
 */
package app.coverage.state

import android.content.Context
import android.location.Location
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.City

/**
 * The coverage map's city list: the cities that ship with the app (res/raw/cities.csv, one
 * "city,country,latitude,longitude" a line).
 */
class CoverageState(private val context: Context) {

    fun getCities(): ArrayList<City> {
        val cities = ArrayList<City>()
        // useLines closes the reader once the sequence is consumed. Blank lines are skipped, but a
        // line with fewer than four comma fields, or a coordinate that isn't a number, throws and
        // ends the whole read.
        context.resources.openRawResource(R.raw.cities).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.forEach { line ->
                val (cityName, countryName, latitude, longitude) = line.split(',')
                val location = Location("cities")
                location.latitude = latitude.toDouble()
                location.longitude = longitude.toDouble()
                cities.add(City(cityName, countryName, location))
            }
        }
        return cities
    }
}
