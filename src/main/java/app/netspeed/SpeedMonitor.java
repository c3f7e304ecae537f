/*
 * Bundles the traffic counter, listener, interval and thread that SpeedSampler reads on each
 * cycle; the interval starts at 30.
 */
package app.netspeed;

public class SpeedMonitor {
    public long intervalMillis;
    public SpeedListener listener;
    public TrafficCounter counter;
    public Thread thread;

    public SpeedMonitor(TrafficCounter counter, SpeedListener listener) {
        intervalMillis = 30;
        this.counter = counter;
        this.listener = listener;
        intervalMillis = 30;
    }
}
