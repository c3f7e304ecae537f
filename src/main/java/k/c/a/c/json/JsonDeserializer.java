/*
 * Contract that turns an Out value back into In and may throw JSONException.
 */
package k.c.a.c.json;

import org.json.JSONException;

public interface JsonDeserializer<In, Out> {
    In fromJson(Out out) throws JSONException;
}
