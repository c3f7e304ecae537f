package app.core.measure.http;

/**
 * One name and value, as sent with a transfer event.
 */
public class HttpHeader {
    /**
     * Both fields are final, so a header can't change once made.
     */
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
