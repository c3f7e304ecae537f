/*
 * Creates a fresh FirebaseConfigMapper each time it is invoked.
 */
package app.config.di

import app.config.mapper.FirebaseConfigMapper

val FirebaseConfigMapperFactory: (q.a.c.n.a, q.a.c.k.a) -> FirebaseConfigMapper = { scope, params ->
    FirebaseConfigMapper()
}
