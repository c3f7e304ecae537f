/*
 * Enumerates cellular radio states, from no service or radio off through generations to IWLAN.
 */
package app.netspeed;

public enum CellularRadioState {
    OUT_OF_SERVICE,
    EMERGENCY_CALLS_ONLY,
    CELL_RADIO_OFF,
    UNKNOWN,
    TWO_G,
    THREE_G,
    FOUR_G,
    THREE_POINT5_G,
    IWLAN
}
