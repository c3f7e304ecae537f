/*
 * Reads the total bytes received and sent under this process's UID from TrafficStats and returns
 * them as a snapshot.
 */
package app.netspeed;

import android.net.TrafficStats;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrafficCounter {
    public AtomicBoolean  isRunning;
    public final int uid = android.os.Process.myUid();

    public TrafficSnapshot snapshot() {
        // TrafficStats returns UNSUPPORTED (-1) where per-UID counts are unavailable, and that
        // value passes into the snapshot unchanged.
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        return new TrafficSnapshot(rx, tx);
    }
}
