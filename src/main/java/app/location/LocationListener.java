/*
 * Callback receiving each new location fix or an error message.
 */
package app.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);

    void onError(String errorMessage);

}
