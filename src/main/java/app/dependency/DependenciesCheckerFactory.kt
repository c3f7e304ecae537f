/*
 * Holds a DependenciesChecker instance exposed as a property.
 */
package app.dependency

class DependenciesCheckerFactory(
        val dependenciesChecker: DependenciesChecker
)
