/*
 * Callback told when device location is switched on or off.
 */
package app.location.listener;

public interface LocationStateListener {

    void onLocationEnabled();

    void onLocationDisabled();

}
