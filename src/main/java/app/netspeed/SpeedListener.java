/*
 * Marker type for the listener held by SpeedMonitor; it declares no methods.
 */
package app.netspeed;

public interface SpeedListener {
}
