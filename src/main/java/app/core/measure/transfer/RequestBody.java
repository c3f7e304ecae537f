package app.core.measure.transfer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The target of an upload: each worker opens its own POST connection to the URL.
 */
public abstract class RequestBody {
    public final String url;

    protected RequestBody(String url) {
        this.url = url;
    }

    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Fails after 5 s without a connection, or after 10 s without data to read.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // Required before a request body can be written.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        return connection;
    }
}
