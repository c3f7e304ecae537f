/*
 * Pairs a traffic snapshot with the elapsed time at which it was recorded.
 */
package app.netspeed;

public class SpeedSample {
    public long elapsedMillis;
    public TrafficSnapshot snapshot;

    public SpeedSample(TrafficSnapshot snap, long elapsedTimeMillis) {
        this.snapshot = snap;
        this.elapsedMillis = elapsedTimeMillis;
    }
}
