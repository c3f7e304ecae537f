/*
 * Contract that turns an In value into its Out JSON form.
 */
package k.c.a.c.json;

public interface JsonSerializer<In, Out> {
    Out toJson(In in);
}
