package app.core.measure.transfer;

/**
 * An upload whose random bytes follow a text prefix (and would precede a text suffix).
 */
public class TextBody extends RequestBody {
    private final String prefix;
    private final String suffix;

    /**
     * The URL goes to RequestBody, which opens the connections; the texts are kept unchanged.
     */
    public TextBody(String url, String prefix, String suffix) {
        super(url);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public String prefix() {
        return prefix;
    }

    public String suffix() {
        return suffix;
    }
}
