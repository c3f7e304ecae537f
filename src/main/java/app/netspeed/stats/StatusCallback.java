/*
 * Has no methods; LoadingPoller installs an empty implementation on its test.
 */
package app.netspeed.stats;

public interface StatusCallback {
}
