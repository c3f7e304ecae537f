/*
 * Builds SdkAndNetwork from the objects scope.a returns for classes u and w, passed as
 * telephonyManagerWrapper and connectivityManagerWrapper.
 */
package app.coverage.di

import app.coverage.state.SdkAndNetwork
import k.d.a.w
import o.u

object SdkAndNetworkFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return SdkAndNetwork(
            telephonyManagerWrapper = scope.a(u::class, null, null),
            connectivityManagerWrapper = scope.a(w::class, null, null)
        )
    }

}
