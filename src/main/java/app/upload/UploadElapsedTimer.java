/*
 * BaseTimer variant whose elapsed time comes from the upload task, so every reading is measured
 * from the task's startTime.
 */
package app.upload;

import app.core.measure.ProgressListener;
import app.core.util.BaseTimer;

public class UploadElapsedTimer extends BaseTimer {

    public final UploadTask task;

    public UploadElapsedTimer(UploadTask task, ProgressListener listener) {
        super(listener);
        this.task = task;
    }

    @Override
    public long elapsedTime() {
        return task.elapsedSinceStart();
    }
}
