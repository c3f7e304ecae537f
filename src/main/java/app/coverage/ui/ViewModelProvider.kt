/*
 * Produces the CoverageMapViewModel for the fragment through an androidx ViewModelProvider, so
 * repeated calls against the same store get the stored instance. The provider is built from the
 * parameters' e value and one of two factories, chosen by whether f and d are both non-null. When
 * b is set, its string form keys the stored instance; otherwise the class alone does.
 */
package app.coverage.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import coveragemap.ui.state.CoverageMapViewModel

class ViewModelProvider(
    private val fragment: Fragment, qualifier: q.a.c.l.a?,
    state: (() -> Any)?,
    private val ownerFactory: () -> Any,
    parameters: (() -> Any)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val scope = k.b.a.d.a.J(fragment).a.a()
        // ownerFactory must return a q.a.b.a.a, or this cast throws ClassCastException.
        val ownerDefinition = ownerFactory() as q.a.b.a.a
        val viewModelParameters =
            q.a.b.a.b(CoverageMapViewModel::class, null, null, null, ownerDefinition.a, ownerDefinition.b)
        val owner = androidx.lifecycle.ViewModelProvider(
            viewModelParameters.e,
            if (viewModelParameters.f != null && viewModelParameters.d != null) {
                q.a.b.a.c.c_2(scope, viewModelParameters)
            } else {
                q.a.b.a.c.a(scope, viewModelParameters)
            }
        )
        val clazzPlatform = viewModelParameters.a.java
        val key = viewModelParameters.b
        return if (viewModelParameters.b != null) owner.get(key.toString(), clazzPlatform) else owner.get(clazzPlatform)
    }
}
