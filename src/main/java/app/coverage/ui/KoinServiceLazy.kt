package app.coverage.ui

import android.content.ComponentCallbacks
import app.permissions.PermissionChecker2

class KoinServiceLazy(private val component: ComponentCallbacks, qualifier: q.a.c.l.a?, default: (() -> Any?)?) :
    () -> PermissionChecker2 {
    /**
     * Resolves PermissionChecker2 from the component's scope on each call; nothing is cached here.
     */
    override fun invoke(): PermissionChecker2 =
        k.b.a.d.a.J(component).a.a().a(PermissionChecker2::class, null, null)
}
