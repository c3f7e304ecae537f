/*
 * Builds a LocationSettingsLiveData from what k.b.a.d.a.b returns for the scope, ignoring params.
 */
package app.coverage.di

import app.network.monitor.LocationSettingsLiveData

object AppContextProviderFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return LocationSettingsLiveData(k.b.a.d.a.b(scope))
    }

}
