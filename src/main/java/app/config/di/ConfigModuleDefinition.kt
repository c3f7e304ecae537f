/*
 * Registers two Single definitions, FirebaseConfigMapper and then CoverageConfigMapper. Each uses
 * options from this.a(false, false) and a factory lambda, and is added to this.d through
 * k.b.a.d.a.a. The coverage factory resolves the first mapper.
 */
package app.config.di

import app.config.CoverageConfigMapper
import app.config.mapper.FirebaseConfigMapper

val ConfigModuleDefinition: q.a.c.j.a.() -> Unit = {
    // Single definitions for the config mapper and the coverage config mapper
    val mapperOptions = this.a(false, false)
    val mapperDefinition = q.a.c.f.a<FirebaseConfigMapper>(
        this.a, FirebaseConfigMapper::class, null, FirebaseConfigMapperFactory, q.a.c.f.b.Single,
        emptyList(), mapperOptions, null, 128
    )
    k.b.a.d.a.a(this.d, mapperDefinition)
    val coverageOptions = this.a(false, false)
    val coverageDefinition = q.a.c.f.a<CoverageConfigMapper>(
        this.a, CoverageConfigMapper::class, null, CoverageConfigMapperFactory, q.a.c.f.b.Single,
        emptyList(), coverageOptions, null, 128
    )
    k.b.a.d.a.a(this.d, coverageDefinition)
}
