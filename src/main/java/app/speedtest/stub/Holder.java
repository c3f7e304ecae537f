/*
 * Empty final class with no fields, methods or behaviour.
 */
package app.speedtest.stub;

@SuppressWarnings("unused")
public final class Holder {
}
