package app.sdk.core.domain.state.listener;

import k.c.a.b.trigger.TriggerHandler;

/**
 * Is told when the state a TriggerHandler watches changes.
 */
public interface StateListener {
    /**
     * The listener gets the handler itself, so one listener can serve several handlers.
     */
    void onTriggered(TriggerHandler triggerHandler);
}
