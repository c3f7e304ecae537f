package app.core.measure;

import app.core.measure.http.HttpHeader;

/**
 * Receives the events and errors of a transfer, each with the milliseconds since its start, and
 * gives the transfer's result.
 */
public interface ProgressListener {
    void onError(Exception e, long elapsed);

    /**
     * name identifies the event; headers carry its name and value pairs.
     */
    void onEvent(String name, HttpHeader[] headers, long elapsed);

    String getResult();
}
