package app.netspeed.stats;

import app.core.util.BaseTimer;
import app.core.measure.ProgressListener;

/**
 * A clock that reports the elapsed time of a player test.
 */
public class PlaybackClock extends BaseTimer {

  public final PlayerTest owner;

  /**
   * Elapsed time is delegated to the owning test.
   */
  public PlaybackClock(PlayerTest owner, ProgressListener parent) {
    super(parent);
    this.owner = owner;
  }

  @Override
  public long elapsedTime() {
    return owner.getElapsedTime();
  }
}
