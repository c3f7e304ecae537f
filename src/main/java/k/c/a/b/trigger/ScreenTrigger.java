/*
 * Pairs each screen state, on or off, with the TriggerType of the same name, which getTriggerType
 * returns.
 */
package k.c.a.b.trigger;

public enum ScreenTrigger {
    SCREEN_ON(TriggerType.SCREEN_ON),
    SCREEN_OFF(TriggerType.SCREEN_OFF),
    ;

    private final TriggerType triggerType;

    ScreenTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
