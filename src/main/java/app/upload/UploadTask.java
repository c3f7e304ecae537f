/*
 * Runs the upload side of a throughput measurement. Worker threads (UploadThread) open
 * connections, write a body prefix and then stream a repeated random buffer through uploadData,
 * while awaitTask runs sampleSpeed to read OS traffic counters in parallel. Both paths start on
 * the shared startBarrier and add to byte counters under this object's lock. Whichever first write
 * or first sample flips its started flag starts progress reporting. Loops end on the stopped flag,
 * interruption, or the time or data limit; a data limit sets thresholdReached, which workers check
 * instead of reading the response.
 */
package app.upload;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.ErrorLogger;
import app.core.config.RequestConfig;
import app.core.measure.ProgressListener;
import app.core.measure.http.HttpHeader;
import app.core.measure.transfer.NetworkStats;
import app.core.measure.transfer.RequestBody;
import app.core.measure.transfer.TextBody;
import app.core.measure.transfer.TransferAction;
import app.core.measure.transfer.TransferTask;
import app.core.util.Monitor;
import app.core.util.Throttle;
import app.netspeed.TrafficCounter;
import app.netspeed.TrafficSnapshot;

public class UploadTask extends TransferTask {
    public RequestBody body;
    public UploadConfig config;
    public ProgressListener listener;
    public Throttle throttle;
    public Monitor monitor;
    /**
     * Optional; workers hand it only exceptions outside the I/O, interruption and barrier cases,
     * before the listener sees them.
     */
    public final ErrorListener errorHandler;
    /**
     * Reference point for elapsedSinceStart; while it is still 0, reported times count from device
     * boot.
     */
    public long startTime = 0;
    /**
     * Read only by configureStreaming: 1 selects fixed-length mode, 0 chunked mode, and any other
     * value leaves the connection's mode unchanged.
     */
    public final int streamingMode;
    /**
     * Used by configureStreaming's chunked mode; uploadData's parameter of the same name shadows
     * it, so chunk tuning there never changes this field.
     */
    public final int chunkSize;
    /**
     * Shared by every worker of this task; once one worker hits the data limit, workers finishing
     * afterwards skip the response read and schedule completion.
     */
    public AtomicBoolean thresholdReached = new AtomicBoolean(false);
    /**
     * Sampler job: it waits on the same barrier as the workers so OS sampling starts with the
     * first writes. On interruption or a broken barrier it reports the error and restores the
     * interrupt flag for the thread's owner.
     */
    public Runnable awaitTask = new Runnable() {
        @Override
        public void run() {
            try {
                startBarrier.await();
                sampleSpeed();
            } catch (InterruptedException | BrokenBarrierException e) {
                listener.onError(e, elapsedSinceStart());
                Thread.currentThread().interrupt();
            }
        }
    };

    public UploadTask(long reportDelay,
                      int numThreads,
                      RequestConfig requestConfig,
                      UploadConfig config,
                      ProgressListener listener,
                      Throttle throttle,
                      Monitor monitor,
                      int streamingMode,
                      int chunkSize,
                      ErrorListener errorHandler) {
        super(reportDelay, numThreads, requestConfig);
        this.config = config;
        this.listener = listener;
        this.throttle = throttle;
        this.monitor = monitor;
        this.errorHandler = errorHandler;
        reportTask = new TransferAction(this, TransferTask.TransferType.UPLOAD);
        this.streamingMode = streamingMode;
        this.chunkSize = chunkSize;
    }

    @Override
    public String stop() {
        if (throttle != null) {
            throttle.stop();
        }

        if (monitor != null) {
            monitor.stop();
        }

        listener.onEvent("STOP", null, elapsedSinceStart());

        return listener.getResult();
    }

    /**
     * Samples OS traffic counters at intervals of more than 30 ms until stopped or interrupted.
     * Each sample adds the tx-byte delta since the previous snapshot to trafficBytes, then either
     * starts reporting on the first sample or adds elapsed time and cumulative bytes to stats.
     * Example: snapshots of 1,000 then 1,500 tx bytes add 500.
     */
    public void sampleSpeed() {

        if (trafficCounter == null) {
            trafficCounter = new TrafficCounter();
        }

        // Baseline, so the first delta counts only bytes sent after sampling began.
        TrafficSnapshot hostTotal = trafficCounter.snapshot();

        long lastTime = 0;

        while (!Thread.currentThread().isInterrupted()) {
            if (stopped) {
                // quit thread
                break;
            }
            long currentTime = SystemClock.elapsedRealtime();
            if (shouldSample(currentTime, lastTime)) {
                if (trafficCounter == null) {
                    trafficCounter = new TrafficCounter();
                }
                TrafficSnapshot current = trafficCounter.snapshot();

                long downloadedBytes = hostTotal.rxBytes;
                long uploadedBytes = current.txBytes - hostTotal.txBytes;
                hostTotal = current;
                // Same lock as the transferredBytes update in uploadData, since workers and the
                // sampler share this object.
                synchronized (this) {
                    trafficBytes += uploadedBytes;
                }
                // getAndSet lets only the first sample start reporting, and the report action is
                // scheduled once, after reportDelay.
                if (!trafficSamplingStarted.getAndSet(true) && !stopped) {
                    // start progress notifications
                    trafficStartTime = currentTime;

                    TransferListener tListener = transferListener;
                    if (tListener != null) {
                        tListener.onStarted(stats);
                    }

                    timer.schedule(new TransferAction(this, TransferTask.TransferType.UPLOAD), reportDelay);
                } else {
                    lastSampleTime = SystemClock.elapsedRealtime();
                    // Time is measured from the first sample; progress is published only once at
                    // least 1 unit of traffic time has accrued.
                    stats.addTrafficTime(currentTime - trafficStartTime);
                    stats.addTrafficBytes(trafficBytes);

                    if (stats.trafficTime >= 1) {
                        publishProgress();
                    }
                }

                lastTime = currentTime;
            }
        }
    }

    /**
     * Strictly more than 30 ms since the last sample; because lastTime starts at 0, the first pass
     * samples at once on the boot-relative clock.
     */
    private boolean shouldSample(long currentTime, long lastTime) {
        return currentTime > (lastTime + 30);
    }

    public final long elapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Static so callbacks holding only the task can emit events stamped with its elapsed time.
     */
    public static void notifyListener(UploadTask task, String eventName, HttpHeader[] headers) {
        task.listener.onEvent(eventName, headers, task.elapsedSinceStart());
    }

    /**
     * Applies only to a TextBody. Mode 0 also sends a Content-Length of prefix plus suffix length
     * plus 50 MiB; with a 100-char prefix and a 40-char suffix that is 140 + 52,428,800 =
     * 52,428,940.
     */
    public void configureStreaming(HttpURLConnection conn) {

        if (body instanceof TextBody) {
            if (streamingMode == 1) {
                conn.setFixedLengthStreamingMode(Integer.MAX_VALUE);
            }
            if (streamingMode == 0) {
                conn.setChunkedStreamingMode(chunkSize);
                long bodyLength = ((TextBody)body).prefix().length() + ((TextBody)body).suffix().length() + 50 * 1024 * 1024;
                conn.setRequestProperty("Content-Length", String.valueOf(bodyLength));
            }
        }
    }

    /**
     * Only StreamBody requests switch to chunked mode. HttpURLConnection rejects this call once
     * connected, so it must run before openOutputStream.
     */
    public void setChunkSize(HttpURLConnection conn, int chunkSize) {
        if (body instanceof StreamBody) {
            conn.setChunkedStreamingMode(chunkSize);
        }
    }

    public static void markStart(UploadTask task) {
        // Only the first worker to arrive records requestStartTime; uploadData later subtracts it
        // to get firstWriteDelay.
        if (!task.requestStarted.getAndSet(true)) {
            task.requestStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Only StreamBody requests read a response, taken from the error stream for any code other
     * than 200. Lines are read and discarded until the server ends the body. Failures go to the
     * listener rather than the caller, and the reader is closed in every case.
     */
    public static void readResponse(UploadTask task, RequestBody body, HttpURLConnection conn) {
        if (body instanceof StreamBody) {
            BufferedReader in = null;
            try {
                int responseCode = conn.getResponseCode();
                BufferedInputStream responseStream;
                if(responseCode != HttpURLConnection.HTTP_OK) {
                    responseStream = new BufferedInputStream(conn.getErrorStream());
                } else {
                    responseStream = new BufferedInputStream(conn.getInputStream());
                }
                String message = conn.getResponseMessage();
                in = new BufferedReader(new InputStreamReader(responseStream));
                // drain the response body
                String readLine;
                while ((readLine = in.readLine()) != null) {
                }
                Thread.currentThread().getName();
            } catch(Exception e) {
                task.listener.onError(e, task.elapsedSinceStart());
            } finally {
                ErrorLogger.closeQuietly(in);
            }
        }
    }

    public void writeBody(RequestBody body, DataOutputStream out) throws IOException {
        // Only a TextBody writes anything here: its prefix in the platform default charset, ahead
        // of the random payload from uploadData.
        if (body instanceof TextBody) {
            out.write(((TextBody)body).prefix().getBytes());
        }
    }

    public DataOutputStream openOutputStream(HttpURLConnection conn) throws IOException {
        OutputStream outputStream = conn.getOutputStream();
        return new DataOutputStream(outputStream);
    }

    /**
     * Writes one random buffer repeatedly until interrupted, stopped, or the time or data limit is
     * reached. The chunkSize parameter is tuned locally from outboundStats, and the buffer is
     * regenerated only when its size changes.
     */
    public void uploadData(DataOutputStream out,
                            int chunkSize,
                            NetworkStats outboundStats) throws IOException {
        byte[] bytes = new byte[chunkSize];
        random.nextBytes(bytes);
        String name = Thread.currentThread().getName();

        while (!Thread.currentThread().isInterrupted()) {

            if (stopped) {
                // stop immediately
                break;
            }

            out.write(bytes);

            String threadName = Thread.currentThread().getName();
            String logMessage = "[UPLOAD] Uploaded " + bytes + " / " + bytes.length + " bytes to [" + threadName + "]'s output stream";

            // Every worker does a read-modify-write on this shared counter, so it is guarded by
            // this object's lock.
            synchronized (this) {
                transferredBytes += bytes.length;
            }

            long currentTime = SystemClock.elapsedRealtime();
            // The first write by any worker starts the transfer clock; firstWriteDelay is the gap
            // from markStart's requestStartTime to that write. Bulk mode records the timing but
            // skips the start callback and report scheduling.
            if (!transferStarted.getAndSet(true) && !stopped) {
                // start progress notifications
                transferStartTime = currentTime;
                stats.firstWriteDelay = transferStartTime - requestStartTime;

                if (!isBulkMode()) {
                    TransferListener tListener = transferListener;
                    if (tListener != null) {
                        tListener.onStarted(stats);
                    }

                    timer.schedule(new TransferAction(this, TransferTask.TransferType.UPLOAD), reportDelay);
                }
            }else{
                // Update sample sums at most every 30 ms
                if (currentTime - lastSampleTime > 30) {
                    // Cumulative time since the first write and total bytes go into stats;
                    // publishing waits for at least 1 unit of transfer time and is off in bulk
                    // mode.
                    if (!stopped) {
                        lastSampleTime = SystemClock.elapsedRealtime();
                        stats.addTransferTime(currentTime - transferStartTime);
                        stats.addTransferBytes(transferredBytes);

                        if (stats.transferTime >= 1 && !isBulkMode()) {
                            publishProgress();
                        }
                    }
                }
            }

            if (!isBulkMode()) {
                /* Tune chunk size dynamically according to network-bandwidth */
                long avgTransferRateInMbps = -1;

                // The rate comes from OS traffic or from socket writes, depending on the stats
                // source. With 10 or more samples the stats' own rate is used, and with 4 to 9 it
                // is bytes*8/time. With time of 50 or less, or 3 or fewer samples, it stays -1 and
                // the chunk size is kept.
                if (outboundStats.networkType == NetworkStats.NetworkType.OS_TRAFFIC) {
                    if (outboundStats.trafficTime > 50) {
                        if (outboundStats.trafficSamples.size() >= 10) {
                            avgTransferRateInMbps = outboundStats.trafficRate();
                        }else if (outboundStats.trafficSamples.size() > 3) {
                            avgTransferRateInMbps = (outboundStats.trafficBytes * 8) / outboundStats.trafficTime;
                        }
                    }
                }else{
                    if (outboundStats.transferTime > 50) {
                        if (outboundStats.transferSamples.size() >= 10) {
                            avgTransferRateInMbps = outboundStats.transferRate();
                        }else if (outboundStats.transferSamples.size() > 3) {
                            avgTransferRateInMbps = (outboundStats.transferBytes * 8) / outboundStats.transferTime;
                        }
                    }
                }

                // Every branch below overwrites this 256 KiB value. Each step applies only while
                // chunkSize is below it, except above 10,000, which picks 1 MiB regardless.
                // Example: 100,000 bytes over 400 units gives 800,000 / 400 = 2,000, so a 64 KiB
                // chunk becomes 512 KiB. A rate of 800 with a 512 KiB chunk keeps 512 KiB.
                int sampledChunkSize = 256 * 1024;

                if (avgTransferRateInMbps > 10_000) {
                    sampledChunkSize = 1024 * 1024;
                }else if (avgTransferRateInMbps > 1_000 && chunkSize < 512 * 1024) {
                    sampledChunkSize = 512 * 1024;
                }else if (avgTransferRateInMbps > 500 && chunkSize < 256 * 1024) {
                    sampledChunkSize = 256 * 1024;
                }else if (avgTransferRateInMbps > 250 && chunkSize < 128 * 1024) {
                    sampledChunkSize = 128 * 1024;
                }else if (avgTransferRateInMbps > 125 && chunkSize < 64 * 1024) {
                    sampledChunkSize = 64 * 1024;
                }else if (avgTransferRateInMbps > 50 && chunkSize < 32 * 1024) {
                    sampledChunkSize = 32 * 1024;
                }else if (avgTransferRateInMbps > 10 && chunkSize < 16 * 1024) {
                    sampledChunkSize = 16 * 1024;
                }else if (avgTransferRateInMbps > 1 && chunkSize < 8 * 1024) {
                    sampledChunkSize = 8 * 1024;
                }else{
                    sampledChunkSize = chunkSize;
                }

            /* set new size limit */
                if (chunkSize != sampledChunkSize) {
                    chunkSize = sampledChunkSize;

                    // update chunk
                    bytes = new byte[chunkSize];
                    TransferTask.random.nextBytes(bytes);
                }
            }

            // The time limit is checked before the data limit, so when both hold, thresholdReached
            // stays false. Timer.schedule throws IllegalStateException on a cancelled timer; that
            // is ignored so the loop still ends.
            if (isTimeLimitReached(TransferTask.TransferType.UPLOAD)) {
                stopWorkers();
                finishSampling();
                try {
                    timer.schedule(new TransferAction(this, TransferTask.TransferType.UPLOAD), 0);
                } catch (IllegalStateException ignored) {
                }
                break;
            }else if (isDataLimitReached(TransferTask.TransferType.UPLOAD)) {
                // Only the flag is set here; UploadThread reads it to emit
                // UPLOAD_THRESHOLD_REACHED and schedule completion.
                thresholdReached.set(true);
                break;
            }
        }
    }

    public interface ErrorListener {
        void onError(Exception e);
    }
}
