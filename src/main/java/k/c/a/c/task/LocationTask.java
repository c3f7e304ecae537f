package k.c.a.c.task;

import app.sdk.core.domain.config.LocationResult;
import app.sdk.core.domain.scheduling.ScheduledTask;

/**
 * A scheduled task that waits for a location; FinishTask hands it the pending result.
 */
public abstract class LocationTask implements ScheduledTask {
    /**
     * FinishTask completes this callback when handleResult returns false; otherwise completing it
     * is left to the task.
     */
    public ScheduledTask.TaskCallback callback;

    /**
     * Whether the task took the result; when it did not, FinishTask completes the callback.
     */
    public abstract boolean handleResult(LocationResult result);
}
