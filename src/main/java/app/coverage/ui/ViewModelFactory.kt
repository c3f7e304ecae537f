/*
 * Returns, on each call, a q.a.b.a.a built from the fragment's viewModelStore and the fragment
 * itself.
 */
package app.coverage.ui

import androidx.fragment.app.Fragment

class ViewModelFactory(private val fragment: Fragment) : () -> Any {
    override fun invoke(): Any = q.a.b.a.a(fragment.viewModelStore, fragment)
}
