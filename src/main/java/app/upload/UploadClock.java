/*
 * ElapsedTimer whose elapsed time is read from the upload task, so its reports count from the
 * task's startTime.
 */
package app.upload;

import app.core.measure.ProgressListener;
import app.core.util.ElapsedTimer;

public class UploadClock extends ElapsedTimer {
    public final UploadTask task;

    public UploadClock(UploadTask task, ProgressListener listener) {
        super(listener);
        this.task = task;
    }
    @Override
    public long elapsedTime() {
        return task.elapsedSinceStart();
    }
}
