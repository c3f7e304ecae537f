/*
 * Provides two blocking HTTP helpers: one sends a HEAD request and returns the status code, the
 * other downloads a page body over HTTPS as a string. Both reject an invalid URL before opening
 * anything and use one-second connect and read timeouts. Once a connection exists it is
 * disconnected on every exit path. IO and runtime errors become -1 or null, while any other
 * Throwable is rethrown after disconnecting.
 */
package app.netspeed;

import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import app.core.sdk.common.utils.ThreadGuard;

public class HttpHelper {

    public static final int DEFAULT_CODE = 0;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns the status code from a HEAD request, or -1 when the URL fails URLUtil validation or
     * the request throws an IOException or RuntimeException.
     */
    public static int getResponseCode(String url) {
        if (!URLUtil.isValidUrl(url)) return -1;

        HttpURLConnection connection = null;
        int responseCode;
        ThreadGuard threadGuard = ThreadGuard.Holder.INSTANCE;
        Thread.currentThread();
        threadGuard.getClass();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 1000 ms, so an unreachable host gives -1 quickly instead of blocking
            // the caller.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            // HEAD asks only for headers, so no body has to be read before the code is available.
            connection.setRequestMethod("HEAD");
            // This call sends the request; HttpURLConnection itself also returns -1 when the reply
            // is not valid HTTP.
            responseCode = connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            ThreadGuard tg = ThreadGuard.Holder.INSTANCE;
            Thread.currentThread();
            tg.getClass();
            // connection is still null if openConnection threw, hence the check.
            if (connection != null) connection.disconnect();
            return -1;
        } catch (Throwable e) {
            ThreadGuard tg = ThreadGuard.Holder.INSTANCE;
            Thread.currentThread();
            tg.getClass();
            if (connection != null) connection.disconnect();
            throw e;
        }
        Thread.currentThread();
        threadGuard.getClass();
        connection.disconnect();
        return responseCode;
    }

    /**
     * Fetches a URL with GET and returns the body as a string, or null for an invalid URL or any
     * IO or runtime failure. A plain http URL yields a non-HTTPS connection, so the cast throws
     * ClassCastException and the method returns null.
     */
    public static String fetchPage(String url) {
        HashMap headers = new HashMap();
        String result = null;
        HttpsURLConnection connection = null;
        if (!URLUtil.isValidUrl(url)) return null;

        ThreadGuard threadGuard;
        try {
            threadGuard = ThreadGuard.Holder.INSTANCE;
            Thread.currentThread();
            threadGuard.getClass();
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.setRequestMethod("GET");
            for (String key : (Set<String>) headers.keySet()) {
                connection.addRequestProperty(key, (String) headers.get(key));
            }
            connection.connect();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads 2048-byte chunks into a growing buffer until read reports end of stream.
            byte[] buffer = new byte[2048];
            InputStream inputStream = connection.getInputStream();
            while (true) {
                int read = inputStream.read(buffer);
                // A read of 0 writes nothing and the loop goes on; only -1 ends it.
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                if (read == -1) {
                    break;
                }
            }
            // Bytes are decoded with the platform's default charset.
            result = new String(byteArrayOutputStream.toByteArray());
        } catch (IOException | RuntimeException e) {
            threadGuard = ThreadGuard.Holder.INSTANCE; Thread.currentThread(); threadGuard.getClass();
            if (connection != null) connection.disconnect();
            // Nothing after the decoding step can throw, so result is still null here and a failed
            // download returns null.
            return result;
        } catch (Throwable e) {
            threadGuard = ThreadGuard.Holder.INSTANCE; Thread.currentThread(); threadGuard.getClass();
            if (connection != null) connection.disconnect();
            throw e;
        }

        threadGuard = ThreadGuard.Holder.INSTANCE; Thread.currentThread(); threadGuard.getClass();
        connection.disconnect();
        return result;
    }
}
