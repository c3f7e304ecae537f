/*
 * One upload worker: after the shared start barrier it opens a connection, configures streaming,
 * records the request start, writes the body prefix and streams random data through uploadData. It
 * then either reports the data threshold or drains the server response, and it always closes the
 * stream and disconnects. Errors go to the task listener, and THREAD_FINISHED is emitted whether
 * or not one occurred.
 */
package app.upload;

import app.util.ErrorLogger;
import app.core.measure.http.HttpHeader;
import app.core.measure.transfer.NetworkStats;
import app.core.measure.transfer.RequestBody;
import app.core.measure.transfer.TransferTask;
import app.core.sdk.common.utils.ThreadGuard;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

public class UploadThread implements Runnable {

    public final UploadTask task;
    public final RequestBody request;
    public final NetworkStats stats;

    public UploadThread(UploadTask task, RequestBody req, NetworkStats stats) {
        this.task = task;
        this.request = req;
        this.stats = stats;
    }

    @Override
    public void run(){

        String name = Thread.currentThread().getName();
        final HttpHeader[] headers = new HttpHeader[]{new HttpHeader("THREAD_NAME", name)};
        DataOutputStream out = null;
        HttpURLConnection conn = null;

        try {
            Objects.requireNonNull(ThreadGuard.Holder.INSTANCE);
            // This is the same barrier awaitTask waits on, so writing and OS sampling begin
            // together.
            task.startBarrier.await();
            UploadTask.notifyListener(task, "THREAD_STARTED", headers);

            conn = request.openConnection();

            // The starting buffer is 1 MiB in bulk mode and 1 KiB otherwise; uploadData may grow
            // it. Streaming modes must be set before openOutputStream connects.
            int chunkSize = task.isBulkMode() ? 1024 * 1024 : 1024;
            task.setChunkSize(conn, task.isBulkMode() ? 1024 * 1024 : 1024);

            task.configureStreaming(conn);
            UploadTask.markStart(task);

            out = task.openOutputStream(conn);
            task.writeBody(request, out);
            task.uploadData(out, chunkSize, stats);

            if (task.thresholdReached.get()) {
                UploadTask.notifyListener(task, "UPLOAD_THRESHOLD_REACHED", headers);
            }else{
                UploadTask.readResponse(task, request, conn);
            }

        } catch (InterruptedException | InterruptedIOException e) {
            task.listener.onError(e, task.elapsedSinceStart());
        }  catch (BrokenBarrierException | IOException e) {
            task.listener.onError(e, task.elapsedSinceStart());
        } catch (Exception e) {
            // Only exceptions outside the interrupt, barrier and I/O cases reach the optional
            // errorHandler, and the listener is told as well.
            UploadTask.ErrorListener errorHandler = task.errorHandler;
            if (errorHandler != null) {
                errorHandler.onError(e);
            }
            task.listener.onError(e, task.elapsedSinceStart());
        } finally {
            Objects.requireNonNull(ThreadGuard.Holder.INSTANCE);
            Thread.currentThread();
            ErrorLogger.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }

        UploadTask.notifyListener(task, "THREAD_FINISHED", headers);

        // Completion runs on a separate timer thread, so this worker can return first; the timer
        // ends its thread after it.
        if (task.thresholdReached.get()) {
            // Every worker that finds the shared flag set runs this, so complete can be scheduled
            // once for each such worker.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.complete(TransferTask.TransferType.UPLOAD);
                    timer.cancel();
                }
            }, 0);
        }
    }
}
