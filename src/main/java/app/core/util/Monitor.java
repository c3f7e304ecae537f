package app.core.util;

/**
 * Watches the device while a transfer runs.
 */
public interface Monitor {
    /**
     * Ends the watching that the transfer started.
     */
    void stop();
}
