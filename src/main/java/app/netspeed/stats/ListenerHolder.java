/*
 * Holds the owning test as a SpeedListener, adding no methods.
 */
package app.netspeed.stats;

import app.netspeed.SpeedListener;

public class ListenerHolder implements SpeedListener {

  public final PlayerTest owner;

  public ListenerHolder(PlayerTest owner) {
    this.owner = owner;
  }
}
