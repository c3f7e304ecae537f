package app.common.text.format;

/**
 * The steps the config values' toString methods share: a builder that starts with the class name,
 * and the last value appended with the closing text.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the value, then the end text, and returns the whole. builderOf("Limits{max=") with 5
     * and "}" gives "Limits{max=5}".
     */
    public static String appendLongAndClose(StringBuilder sb, long value, String end) {
        return sb.append(value).append(end).toString();
    }

    public static String appendIntAndClose(StringBuilder sb, int value, String end) {
        return sb.append(value).append(end).toString();
    }

    public static String appendBooleanAndClose(StringBuilder sb, boolean value, String end) {
        return sb.append(value).append(end).toString();
    }
}
