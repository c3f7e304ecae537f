package app.speed.ui;

import app.tasks.SaveResultTask;

/**
 * Keeps the fragment as the target of SaveResultTask callbacks.
 */
public class ListenerHolder implements SaveResultTask.ResultListener {

    public final SpeedTestFragment owner;

    public ListenerHolder(SpeedTestFragment owner) {
        this.owner = owner;
    }

}
