/*
 * Pairs each cellular state, connected or disconnected, with the matching TriggerType, which
 * getTriggerType returns for that constant.
 */
package k.c.a.b.trigger;

public enum CellularTrigger {
    CONNECTED(TriggerType.CELLULAR_CONNECTED),
    DISCONNECTED(TriggerType.CELLULAR_DISCONNECTED),
    ;

    private final TriggerType triggerType;

    CellularTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
