package app.core.measure.transfer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Running totals of a transfer, counted by the app (transfer) and by the system's traffic
 * counters (traffic). Each sample is a rate in kbit/s (bytes * 8 / ms).
 */
public class NetworkStats {
    public enum NetworkType { APP_TRAFFIC, OS_TRAFFIC }

    public String clientIp;
    public String clientHost;
    public long firstWriteDelay;
    public volatile long transferTime;
    public volatile long transferBytes;
    public volatile long trafficTime;
    public volatile long trafficBytes;
    public final List<Long> transferSamples = new CopyOnWriteArrayList<>();
    public final List<Long> trafficSamples = new CopyOnWriteArrayList<>();
    public NetworkType networkType = NetworkType.APP_TRAFFIC;

    public void addTransferTime(long time) {
        transferTime = time;
    }

    /** Takes the bytes moved by the time last given to addTransferTime, and samples the rate. */
    public void addTransferBytes(long bytes) {
        transferBytes = bytes;
        // Example: 1,000,000 bytes in 2,000 ms give 1,000,000 * 8 / 2000 = 4000 kbit/s. No sample
        // is taken while the time is zero, which would divide by zero.
        if (transferTime > 0) transferSamples.add(bytes * 8 / transferTime);
    }

    public void addTrafficTime(long time) {
        trafficTime = time;
    }

    public void addTrafficBytes(long bytes) {
        trafficBytes = bytes;
        if (trafficTime > 0) trafficSamples.add(bytes * 8 / trafficTime);
    }

    public long transferRate() {
        return mean(transferSamples);
    }

    public long trafficRate() {
        return mean(trafficSamples);
    }

    private static long mean(List<Long> samples) {
        // -1 marks that no sample was taken.
        if (samples.isEmpty()) return -1;
        long sum = 0;
        for (long sample : samples) sum += sample;
        // Integer mean, rounded down.
        return sum / samples.size();
    }
}
