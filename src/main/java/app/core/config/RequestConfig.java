package app.core.config;

/**
 * The limits of one transfer: it stops after timeLimit ms or dataLimit bytes; in bulk mode it
 * sends no progress.
 */
public class RequestConfig {
    public final long timeLimit;
    /**
     * Zero or less turns off the data limit, and isDataLimitReached then always returns false.
     */
    public final long dataLimit;
    public final boolean bulkMode;

    public RequestConfig(long timeLimit, long dataLimit, boolean bulkMode) {
        this.timeLimit = timeLimit;
        this.dataLimit = dataLimit;
        this.bulkMode = bulkMode;
    }
}
