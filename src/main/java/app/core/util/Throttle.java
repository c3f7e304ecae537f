package app.core.util;

/**
 * Limits a transfer's rate while it runs.
 */
public interface Throttle {
    /**
     * Ends the rate limiting of the transfer.
     */
    void stop();
}
