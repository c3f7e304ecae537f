/*
 * Empty final class with no fields, methods or behaviour.
 */
package k.c.a.c.json;

public final class JsonUtils {
}
