/*
 * Empty final class declaring no fields or methods, so it carries no behaviour.
 */
package app.network.stub;

@SuppressWarnings("unused")
public final class Placeholder {
}
