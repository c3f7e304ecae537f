/*
 * Pairs each battery state, OK and LOW, with its own TriggerType, which getTriggerType returns.
 */
package k.c.a.b.trigger;

public enum BatteryTrigger {
    OK(TriggerType.BATTERY_OK),
    LOW(TriggerType.BATTERY_LOW),
    ;

    private final TriggerType triggerType;

    BatteryTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
