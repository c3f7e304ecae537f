/*
 * Has no methods; ExoPlayerTest casts it to PositionUpdater.Receiver to deliver positions.
 */
package app.netspeed.stats;

public interface PositionCallback {
}
