/*
 * Pairs each power state, connected or disconnected, with the matching TriggerType, which
 * getTriggerType returns.
 */
package k.c.a.b.trigger;

public enum PowerTrigger {
    CONNECTED(TriggerType.POWER_CONNECTED),
    DISCONNECTED(TriggerType.POWER_DISCONNECTED),
    ;

    private final TriggerType triggerType;

    PowerTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
