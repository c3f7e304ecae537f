/*
 * Resolves the host part of a URL on an AsyncTask background thread and reports either the IP
 * address and canonical name or a failure to a callback.
 */
package app.netspeed;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class HostLookupTask extends AsyncTask<String,Void,Void> {
    /**
     * Held weakly so a pending lookup does not keep the callback alive; once it has been collected
     * every report is silently skipped.
     */
    public WeakReference<LookupCallback> callbackRef;

    public HostLookupTask(LookupCallback cb) {
        callbackRef = new WeakReference<>(cb);
    }

    @Override
    public Void doInBackground(String... urls) {
        String url = urls[0];
        // Read once, so the same reference, or null, serves every branch below.
        LookupCallback callback = callbackRef.get();

        if (url == null) {
            if (callback != null) callback.onFailure();
        } else {
            try {
                // new URL parses the string and getHost extracts the host name; getByName then
                // performs a blocking DNS lookup, which is why this runs in doInBackground.
                InetAddress address = InetAddress.getByName(new URL(url).getHost());
                String hostAddress = address.getHostAddress();
                String canonicalName = address.getCanonicalHostName();
                if (callback != null) callback.onResolved(hostAddress, canonicalName, url);
            } catch (UnknownHostException | SecurityException | MalformedURLException e) {
                if (callback != null) callback.onFailure();
            }
        }
        // The result type is Void, so onPostExecute receives nothing; results reach the caller
        // only through the callback.
        return null;
    }
}
