/*
 * Pairs each combination of location enabled or disabled with mandatory or optional to the
 * TriggerType of the same name, so all four location-setting cases map one to one onto trigger
 * types read through getTriggerType.
 */
package k.c.a.b.trigger;

public enum LocationSettingTrigger {
    LOCATION_ENABLED_MANDATORY(TriggerType.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(TriggerType.LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(TriggerType.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(TriggerType.LOCATION_DISABLED_OPTIONAL),
    ;

    private final TriggerType triggerType;

    LocationSettingTrigger(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return this.triggerType;
    }
}
