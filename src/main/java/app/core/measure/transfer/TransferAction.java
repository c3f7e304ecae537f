package app.core.measure.transfer;

import java.util.TimerTask;

/**
 * A progress report of a transfer, run on the transfer's timer.
 */
public class TransferAction extends TimerTask {
    public final TransferTask task;
    public final TransferTask.TransferType type;

    public TransferAction(TransferTask task, TransferTask.TransferType type) {
        this.task = task;
        this.type = type;
    }

    @Override
    public void run() {
        // Only reports progress; the timer sets how often, and type doesn't change what runs.
        task.publishProgress();
    }
}
