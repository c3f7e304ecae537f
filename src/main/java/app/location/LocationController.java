/*
 * Contract for requesting the current or last location, adding listeners and stopping updates.
 */
package app.location;

public interface LocationController {

    void stopLocationUpdates();

    void addListener(LocationListener listener);

    void requestLastLocation();

    void requestLocation();

}
