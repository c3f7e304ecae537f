/*
 * A callback with one method, so a lambda can implement it.
 */
package app.core

fun interface InitialisationListener {
    fun onInitialised()
}
