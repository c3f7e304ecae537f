/*
 * Pairs each call state, on call or not, with its own TriggerType, which getTriggerType returns.
 */
package k.c.a.b.trigger;

public enum CallTrigger {
    ON_CALL(TriggerType.ON_CALL),
    NOT_ON_CALL(TriggerType.NOT_ON_CALL),
    ;

    private final TriggerType triggerType;

    CallTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
