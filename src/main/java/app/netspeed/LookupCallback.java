/*
 * Receives the result of a host lookup: either a failure, or the resolved address, canonical name
 * and original URL.
 */
package app.netspeed;

public interface LookupCallback {
    void onFailure();

    void onResolved(String ipAddress, String canonicalName, String url);
}
