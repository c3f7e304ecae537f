/*
 * Repeatedly measures this app's received and sent bytes and appends each result as a sample to a
 * shared list, until its thread is interrupted.
 */
package app.netspeed;

import android.os.SystemClock;

import java.util.Locale;

import app.util.ErrorLogger;
import app.netspeed.stats.ListenerHolder;
import app.netspeed.stats.StatsStore;

public class SpeedSampler implements Runnable {

    public final SpeedMonitor monitor;

    public SpeedSampler(SpeedMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        long rxDelta;
        // The baseline is taken once and never advanced, so each sample holds the bytes counted
        // since the loop started. For example, a baseline of 1000 received bytes and later
        // readings of 1500 and 2200 give deltas of 500 and 1200.
        TrafficSnapshot snap = this.monitor.counter.snapshot();
        while (!Thread.currentThread().isInterrupted()) {
            TrafficSnapshot newSnap = this.monitor.counter.snapshot();
            rxDelta = newSnap.rxBytes - snap.rxBytes;
            long txDelta = newSnap.txBytes - snap.txBytes;
            TrafficSnapshot snapshot = new TrafficSnapshot(rxDelta, txDelta);
            String.format(Locale.US, "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB",
                    new Object[]{Double.valueOf(((double) rxDelta) / 1048576.0d),
                            Double.valueOf(((double) snapshot.txBytes) / 1048576.0d)});
            // The cast requires the monitor's listener to be a ListenerHolder; any other
            // SpeedListener throws ClassCastException and ends the loop.
            ListenerHolder holder = (ListenerHolder) this.monitor.listener;
            StatsStore owner = holder.owner;
            // Measured with SystemClock.uptimeMillis, so startTime must come from the same clock
            // for the difference to make sense.
            long elapsed = SystemClock.uptimeMillis() - owner.startTime;
            // Locked on the list itself, so any other code that touches samples must synchronize
            // on the same list.
            synchronized (owner.samples) {
                owner.samples.add(new SpeedSample(snapshot, elapsed));
            }
            ErrorLogger.sleep(this.monitor.intervalMillis);
        }
    }
}
