/*
 * Lists network generations in declaration order, with TWO_G_P and THREE_G_P placed after their
 * base values.
 */
package app.netspeed;

public enum NetworkGeneration {
    UNKNOWN,
    TWO_G,
    TWO_G_P,
    THREE_G,
    THREE_G_P,
    FOUR_G
}
