/*
 * Pairs each location update event, improved or expired, with the TriggerType of the same name,
 * which getTriggerType returns.
 */
package k.c.a.b.trigger;

public enum LocationUpdateTrigger {
    LOCATION_HAS_IMPROVED(TriggerType.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(TriggerType.LOCATION_EXPIRED),
    ;

    private final TriggerType triggerType;

    LocationUpdateTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
