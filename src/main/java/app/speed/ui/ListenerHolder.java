package app.speed.ui;

import app.speed.task.SaveResultTask;

/**
 * Keeps the fragment as the target of SaveResultTask callbacks.
 */
public class ListenerHolder implements SaveResultTask.ResultListener {

    public final SpeedTestFragment owner;

    public ListenerHolder(SpeedTestFragment owner) {
        this.owner = owner;
    }

}
