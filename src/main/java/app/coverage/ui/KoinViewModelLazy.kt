/*
 * Function object that looks up a NetworkTileProvider by its class, starting from the given
 * component, on every call, with no qualifier or parameters.
 */
package app.coverage.ui

import android.content.ComponentCallbacks
import app.coverage.di.NetworkTileProvider

class KoinViewModelLazy(private val component: ComponentCallbacks, qualifier: q.a.c.l.a?, default: (() -> Any?)?) :
    () -> NetworkTileProvider {
    override fun invoke(): NetworkTileProvider =
        k.b.a.d.a.J(component).a.a().a(NetworkTileProvider::class, null, null)
}
