package app.upload;

import app.core.measure.transfer.RequestBody;

/**
 * An upload of raw bytes, sent in chunks; its response is read to the end.
 */
public class StreamBody extends RequestBody {
    /**
     * Adds nothing beyond handing the URL to RequestBody.
     */
    public StreamBody(String url) {
        super(url);
    }
}
