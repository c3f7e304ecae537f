/*
 * Base class for triggers that hand themselves to a StateListener when trigger() runs; the
 * listener is read through getListener, so a subclass override of it takes effect, and with no
 * listener set the call does nothing.
 */
package k.c.a.b.trigger;

import app.sdk.core.domain.state.listener.StateListener;

public abstract class TriggerHandler {
    public StateListener listener;

    public final void trigger() {
        StateListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onTriggered(this);
        }
    }

    public void setListener(StateListener stateListener) {
        this.listener = stateListener;
    }

    public StateListener getListener() {
        return this.listener;
    }
}
