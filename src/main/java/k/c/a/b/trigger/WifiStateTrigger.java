/*
 * Pairs each Wi-Fi radio state, on or off, with the TriggerType of the same name, which
 * getTriggerType returns.
 */
package k.c.a.b.trigger;

public enum WifiStateTrigger {
    ON(TriggerType.WIFI_ON),
    OFF(TriggerType.WIFI_OFF),
    ;

    private final TriggerType triggerType;

    WifiStateTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
