package app.sdk.core.domain.scheduling;

/**
 * A task the SDK schedules; it tells its callback when it is complete.
 */
public interface ScheduledTask {

    interface TaskCallback {
        /**
         * Called when the task is complete; it carries no result.
         */
        void onComplete();
    }
}
