/*
 * Returns a new CoverageSettings each call, reading neither scope nor params.
 */
package app.coverage.di

import app.coverage.model.CoverageSettings

object ObjectFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return CoverageSettings()
    }
}
