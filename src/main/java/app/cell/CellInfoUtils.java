/*
 * Empty final class with no fields, methods or behaviour.
 */
package app.cell;

public final class CellInfoUtils {
}
