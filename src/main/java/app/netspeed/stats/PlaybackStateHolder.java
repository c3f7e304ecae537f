/*
 * Carries the owning test so updateBufferedTime can write bufferedTime into it.
 */
package app.netspeed.stats;

public class PlaybackStateHolder implements BufferedTimeCallback {

  public final PlayerTest owner;

  public PlaybackStateHolder(PlayerTest owner) {
    this.owner = owner;
  }
}
