/*
 * Empty final class with no fields, methods or behaviour.
 */
package app.dependency;

public final class PlayerDependencies {
}
