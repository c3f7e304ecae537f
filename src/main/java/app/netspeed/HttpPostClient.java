/*
 * Sends a string body by HTTPS POST and returns the response text, with a cancel method that can
 * be called from another thread. The connection lives in a field so cancel can reach it: open
 * builds and configures it, post connects and writes the body, and readResponse drains the reply
 * while checking the cancelled flag between chunks. Whatever connection the field still holds is
 * disconnected on every exit from post, and IO or runtime failures return null.
 */
package app.netspeed;

import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import app.core.sdk.common.utils.ThreadGuard;

public class HttpPostClient {
    /**
     * Raised by cancel around its disconnect; readResponse checks it after each chunk.
     */
    public final AtomicBoolean cancelled;
    /**
     * cancel may set this to null while a request is running.
     */
    public HttpsURLConnection connection;

    public HttpPostClient() {
        connection = null;
        cancelled = new AtomicBoolean(false);
    }

    /**
     * Creates an HTTPS connection with 1000 ms timeouts and the given method and adds each header
     * as a request property, but does not connect. A non-HTTPS URL fails the cast and a null
     * headers map throws; both are runtime exceptions that post turns into null.
     */
    public final void open(String url, Map<String,String> headers, String method) throws IOException {
        ThreadGuard threadGuard = ThreadGuard.Holder.INSTANCE;
        Thread.currentThread();
        threadGuard.getClass();

        connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(1000);
        connection.setRequestMethod(method);

        for (String key : headers.keySet()) {
            connection.addRequestProperty(key, headers.get(key));
        }
    }

    public String post(String url, Map<String,String> headers, String body) {
        String result = null;

        String.format("post() called with: url = [%s], headers = [%s], body = [%s]",
                new Object[]{url, headers, body});
        // An invalid URL returns null before any connection is opened.
        if (!URLUtil.isValidUrl(url)) {
            return null;
        }
        try {
            open(url, headers, "POST");
            // Output is enabled for the body and input for the response read below.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            // The writer uses the platform default charset; closing it also closes the request
            // stream.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(body);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            // Reading the input stream completes the exchange; an error status makes
            // getInputStream throw IOException, so post returns null.
            result = readResponse();
        } catch (IOException | RuntimeException e) {
            ThreadGuard threadGuard = ThreadGuard.Holder.INSTANCE;
            Thread.currentThread();
            threadGuard.getClass();

            HttpsURLConnection failed = connection;
            if (failed != null) failed.disconnect();
            // readResponse is the only step that assigns result and it comes last, so result is
            // null on this path.
            return result;
        } catch (Throwable e) {
            ThreadGuard threadGuard = ThreadGuard.Holder.INSTANCE;
            Thread.currentThread();
            threadGuard.getClass();

            HttpsURLConnection failed = connection;
            if (failed != null) failed.disconnect();

            throw e;
        }
        ThreadGuard threadGuard = ThreadGuard.Holder.INSTANCE;
        Thread.currentThread();
        threadGuard.getClass();

        // Read once and checked for null because cancel may clear the connection meanwhile.
        HttpsURLConnection done = connection;
        if (done != null) done.disconnect();

        return result;
    }

    /**
     * Collects the response in 2048-byte chunks and decodes it with the default charset. It
     * returns at end of stream, or after any chunk read while the cancelled flag is set, with
     * whatever has arrived so far. open must have set the connection first.
     */
    public final String readResponse() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        InputStream inputStream = connection.getInputStream();
        do {
            int read = inputStream.read(buffer);
            if (read > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            if (read == -1) {
                return byteArrayOutputStream.toString();
            }
        } while (!cancelled.get());

        return byteArrayOutputStream.toString();
    }

    /**
     * Disconnects and clears the current connection, raising the cancelled flag before the
     * disconnect and lowering it again before returning, so a later post starts uncancelled. With
     * no connection it only lowers the flag.
     */
    public void cancel() {
        HttpsURLConnection current = connection;
        if (current != null) {
            cancelled.set(true);
            current.disconnect();
            connection = null;
        }
        cancelled.set(false);
    }
}
