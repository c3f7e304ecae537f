/*
 * Builds a NetworkTileProvider over the CoverageRepository that scope.a returns for that class,
 * ignoring params.
 */
package app.coverage.di

import app.coverage.data.CoverageRepository

object CoverageUseCaseFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return NetworkTileProvider(
            coverageRepository = scope.a(CoverageRepository::class, null, null)
        )
    }

}
