/*
 * Holds a received and a sent byte count, used both for raw totals and for deltas.
 */
package app.netspeed;

public class TrafficSnapshot {
    public long rxBytes;
    public long txBytes;

    public TrafficSnapshot(long rx, long tx) {
        rxBytes = rx;
        txBytes = tx;
    }
}
