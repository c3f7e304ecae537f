package k.c.a.b.trigger;

/**
 * The device states that a task can wait for or be stopped by; configs name them by constant.
 */
public enum TriggerType {
    /**
     * Configs and stored tasks name these constants, so a renamed constant is dropped when they
     * are read.
     */
    BATTERY_OK,
    BATTERY_LOW,
    ON_CALL,
    NOT_ON_CALL,
    CELLULAR_CONNECTED,
    CELLULAR_DISCONNECTED,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    LOCATION_ENABLED_MANDATORY,
    LOCATION_ENABLED_OPTIONAL,
    LOCATION_DISABLED_MANDATORY,
    LOCATION_DISABLED_OPTIONAL,
    LOCATION_HAS_IMPROVED,
    LOCATION_EXPIRED,
    POWER_CONNECTED,
    POWER_DISCONNECTED,
    SCREEN_ON,
    SCREEN_OFF,
    WIFI_ON,
    WIFI_OFF,
}
