/*
 * Contract for a handle that can be started and stopped, exposes LocationSettings and a
 * LocationResult status, and reports results or error messages through one settable Callback.
 */
package k.c.a.c.service;

import app.sdk.core.domain.config.LocationResult;
import k.c.a.c.config.LocationSettings;

public interface ServiceHandle {

    public interface Callback {
        void onError(String message);

        void onResult(LocationResult result);
    }

    LocationSettings getConfig();

    LocationResult getStatus();

    void setCallback(Callback callback);

    void start();

    void stop();
}
