/*
 * Returns a fresh FilterState on every call; scope and params are unused.
 */
package app.coverage.di

import app.coverage.model.FilterState

object FilterStateFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return FilterState()
    }
}
