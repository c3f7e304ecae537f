/*
 * Combines both JSON directions; redeclaring fromJson without a throws clause drops the checked
 * JSONException for callers of this type.
 */
package k.c.a.c.json;

public interface JsonConverter<In, Out> extends JsonSerializer<In, Out>, JsonDeserializer<In, Out> {
    @Override
    In fromJson(Out json);
}
