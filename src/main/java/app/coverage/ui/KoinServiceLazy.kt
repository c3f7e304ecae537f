package app.coverage.ui

import android.content.ComponentCallbacks
import app.permissions.PermissionChecker

class KoinServiceLazy(private val component: ComponentCallbacks, qualifier: q.a.c.l.a?, default: (() -> Any?)?) :
    () -> PermissionChecker {
    /**
     * Resolves PermissionChecker from the component's scope on each call; nothing is cached here.
     */
    override fun invoke(): PermissionChecker =
        k.b.a.d.a.J(component).a.a().a(PermissionChecker::class, null, null)
}
