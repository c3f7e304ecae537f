/*
 * Shows the owning fragment's start dialogs again when it runs, for example when posted.
 */
package app.speed.ui;

public class RetryRunnable implements Runnable {
    public final SpeedTestFragment owner;

    public RetryRunnable(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.showStartDialogs();
    }
}
