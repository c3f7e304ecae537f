/*
 * Generic single-method conversion from an In value to an Out value.
 */
package app.location.api;

public interface Converter<In, Out> {
    Out apply(In input);
}
