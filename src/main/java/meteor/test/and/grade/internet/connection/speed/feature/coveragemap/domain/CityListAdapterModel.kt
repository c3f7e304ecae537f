package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

/**
 * The cities that the search suggestions are filtered from.
 */
class CityListAdapterModel(val cities: ArrayList<City>)
