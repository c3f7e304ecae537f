/*
 * Wraps the ClientInfo object that scope.a yields for ClientInfo::class in a new
 * ClientInfoRepository; params are not read.
 */
package app.coverage.di

import app.coverage.data.ClientInfo
import app.coverage.data.ClientInfoRepository

object ClientInfoProviderFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return ClientInfoRepository(
            clientInfo = scope.a(ClientInfo::class, null, null)
        )
    }

}
