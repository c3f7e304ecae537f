/*
 * Runnable that settles a LocationTask with a pending LocationResult. A valid result goes first to
 * the owner's handleResult, and the owner's callback gets onComplete when the result is invalid or
 * the owner did not handle it.
 */
package k.c.a.c.task;

import app.sdk.core.domain.config.LocationResult;
import app.sdk.core.domain.scheduling.ScheduledTask;

public final class FinishTask implements Runnable {
    public final LocationResult pendingResult;
    public final LocationTask owner;

    @Override
    public final void run() {
        // Notify the callback unless the result is valid and was handled by the owner
        if (true ^ this.pendingResult.isValid() ? true : !this.owner.handleResult(this.pendingResult)) {
            // The callback is read when the task runs, not when it is built; if it is null by
            // then, nothing is signalled.
            ScheduledTask.TaskCallback callback = this.owner.callback;
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public FinishTask(LocationTask owner, LocationResult pendingResult) {
        this.owner = owner;
        this.pendingResult = pendingResult;
    }
}
