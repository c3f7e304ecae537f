/*
 * Builds a CoverageRepository from the TileUrlFactoryHolder that scope.a returns for that class;
 * params go unused.
 */
package app.coverage.di

import app.coverage.data.CoverageRepository

object CoverageRepositoryProviderFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return CoverageRepository(tileUrlFactoryHolder = scope.a(TileUrlFactoryHolder::class, null, null))
    }

}
