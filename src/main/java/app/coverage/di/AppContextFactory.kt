/*
 * Builds an AppContextHolder from what k.b.a.d.a.b returns for the scope; params go unused.
 */
package app.coverage.di

import app.coverage.state.AppContextHolder

object AppContextFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return AppContextHolder(k.b.a.d.a.b(scope))
    }
}
