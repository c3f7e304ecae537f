package app.netspeed.stats;

import app.core.measure.ProgressListener;
import app.core.util.ElapsedTimer;

/**
 * A clock that reports the elapsed time of a player test.
 */
public class ElapsedClock extends ElapsedTimer {

  public final PlayerTest owner;

  /**
   * Elapsed time is delegated to the owning test.
   */
  public ElapsedClock(PlayerTest owner, ProgressListener parent) {
    super(parent);
    this.owner = owner;
  }

  @Override
  public long elapsedTime() {
    return owner.getElapsedTime();
  }
}
