/*
 * Builds a CoverageConfigMapper from the remote config taken from c_2.b()'s container g and from
 * the FirebaseConfigMapper that the scope resolves.
 */
package app.config.di

import app.config.CoverageConfigMapper
import app.config.mapper.FirebaseConfigMapper
import k.b.b.c_2
import k.b.b.v.o_2

val CoverageConfigMapperFactory: (q.a.c.n.a, q.a.c.k.a) -> CoverageConfigMapper = { scope, params ->
    // Remote config instance of the default Firebase app
    val firebaseApp = c_2.b()
    firebaseApp.a()
    val remoteConfig = firebaseApp.g.a(o_2::class.java).c()
    val configMapper = scope.a<FirebaseConfigMapper>(FirebaseConfigMapper::class, null, null)
    CoverageConfigMapper(remoteConfig, configMapper)
}
