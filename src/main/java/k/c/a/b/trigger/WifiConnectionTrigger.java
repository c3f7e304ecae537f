/*
 * Pairs each Wi-Fi connection state, connected or disconnected, with the matching TriggerType,
 * which getTriggerType returns.
 */
package k.c.a.b.trigger;

public enum WifiConnectionTrigger {
    CONNECTED(TriggerType.WIFI_CONNECTED),
    DISCONNECTED(TriggerType.WIFI_DISCONNECTED),
    ;

    private final TriggerType triggerType;

    WifiConnectionTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
