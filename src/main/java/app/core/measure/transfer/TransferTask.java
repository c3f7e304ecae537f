package app.core.measure.transfer;

import android.os.SystemClock;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.config.RequestConfig;
import app.netspeed.TrafficCounter;

/**
 * The shared state of a transfer measured on several worker threads and one traffic sampler. The
 * workers and the sampler wait on startBarrier, so they begin together; the transfer ends at the
 * time or data limit of its RequestConfig, or on stop.
 */
public abstract class TransferTask {
    public enum TransferType { DOWNLOAD, UPLOAD }

    public interface TransferListener {
        void onStarted(NetworkStats stats);

        void onProgress(NetworkStats stats);
    }

    public static final Random random = new Random();

    /**
     * Daemon thread, so pending reports don't hold up exit.
     */
    public final Timer timer = new Timer(true);
    public final long reportDelay;
    public final int numThreads;
    public final RequestConfig requestConfig;
    public final CyclicBarrier startBarrier;
    public final NetworkStats stats = new NetworkStats();
    public TimerTask reportTask;
    public volatile TransferListener transferListener;
    public volatile boolean stopped;
    public TrafficCounter trafficCounter;
    public long trafficBytes;
    public long transferredBytes;
    public volatile long lastSampleTime;
    public final AtomicBoolean trafficSamplingStarted = new AtomicBoolean(false);
    public final AtomicBoolean transferStarted = new AtomicBoolean(false);
    public final AtomicBoolean requestStarted = new AtomicBoolean(false);
    public long trafficStartTime;
    public long transferStartTime;
    public long requestStartTime;

    protected TransferTask(long reportDelay, int numThreads, RequestConfig requestConfig) {
        this.reportDelay = reportDelay;
        this.numThreads = numThreads;
        this.requestConfig = requestConfig;
        // One party per worker plus the traffic sampler; it trips only when all numThreads + 1
        // arrive.
        startBarrier = new CyclicBarrier(numThreads + 1);
    }

    /** Stops the transfer and returns its result. */
    public abstract String stop();

    public boolean isBulkMode() {
        return requestConfig.bulkMode;
    }

    public void publishProgress() {
        // Read once into a local, so a listener cleared in between can't cause a null call.
        TransferListener listener = transferListener;
        if (listener != null) listener.onProgress(stats);
    }

    public void stopWorkers() {
        stopped = true;
    }

    /** Takes the last sample, so the stats end with the whole transfer. */
    public synchronized void finishSampling() {
        // Before the transfer starts there is no start time, so no sample is taken.
        if (transferStarted.get()) {
            stats.addTransferTime(SystemClock.elapsedRealtime() - transferStartTime);
            stats.addTransferBytes(transferredBytes);
        }
    }

    public boolean isTimeLimitReached(TransferType type) {
        // False until the transfer starts, however long ago the task was made.
        return transferStarted.get() && SystemClock.elapsedRealtime() - transferStartTime >= requestConfig.timeLimit;
    }

    public synchronized boolean isDataLimitReached(TransferType type) {
        // Synchronized like finishSampling, so both read transferredBytes under the same lock.
        return requestConfig.dataLimit > 0 && transferredBytes >= requestConfig.dataLimit;
    }

    /** Ends the transfer at a limit: the workers stop and the final progress goes out. */
    public void complete(TransferType type) {
        // Order matters: the workers are flagged, then the last sample is taken, so the final
        // progress covers the whole transfer.
        stopWorkers();
        finishSampling();
        publishProgress();
    }
}
