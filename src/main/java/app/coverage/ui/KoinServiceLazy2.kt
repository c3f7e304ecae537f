/*
 * Function object that looks up a CoverageConfigMapper by its class, starting from the given
 * component, on each call; nothing is cached.
 */
package app.coverage.ui

import android.content.ComponentCallbacks
import app.config.CoverageConfigMapper

class KoinServiceLazy2(private val component: ComponentCallbacks, qualifier: q.a.c.l.a?, default: (() -> Any?)?) :
    () -> CoverageConfigMapper {
    override fun invoke(): CoverageConfigMapper =
        k.b.a.d.a.J(component).a.a().a(CoverageConfigMapper::class, null, null)
}
