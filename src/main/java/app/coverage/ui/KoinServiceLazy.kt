package app.coverage.ui

import android.content.ComponentCallbacks
import app.permissions.RuntimePermissions

class KoinServiceLazy(private val component: ComponentCallbacks, qualifier: q.a.c.l.a?, default: (() -> Any?)?) :
    () -> RuntimePermissions {
    /**
     * Resolves RuntimePermissions from the component's scope on each call; nothing is cached here.
     */
    override fun invoke(): RuntimePermissions =
        k.b.a.d.a.J(component).a.a().a(RuntimePermissions::class, null, null)
}
