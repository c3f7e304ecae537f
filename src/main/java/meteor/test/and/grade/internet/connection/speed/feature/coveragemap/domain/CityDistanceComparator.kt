/*
 * Sorts cities by their distance from one fixed point, as Location computes it.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/**
 * Orders cities by their distance from the target, nearest first.
 */
class CityDistanceComparator(private val target: LatLng) : Comparator<City> {
    override fun compare(first: City, second: City): Int = distance(first).compareTo(distance(second))

    private fun distance(city: City): Float {
        val result = FloatArray(1)
        // The distance in metres lands in result[0], so a city 2 km away sorts before one 5 km
        // away.
        Location.distanceBetween(target.latitude, target.longitude, city.location.latitude, city.location.longitude, result)
        return result[0]
    }
}
