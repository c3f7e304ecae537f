/*
 * Final class with no members; its instances carry no state or behaviour.
 */
package app.speedtest.stub;

public final class Stub {
}
