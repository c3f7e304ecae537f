/*
 * Wraps the ClientInfoRepository that scope.a returns in a TileUrlFactoryHolder; params are
 * unused.
 */
package app.coverage.di

import app.coverage.data.ClientInfoRepository

object CoverageRepositoryFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return TileUrlFactoryHolder(scope.a(ClientInfoRepository::class, null, null))
    }
}
