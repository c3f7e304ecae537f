package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

/**
 * A mobile operator the coverage map can filter on; id 0 stands for all operators.
 */
data class OperatorNetwork(val id: Int, val name: String, val networkType: String)
