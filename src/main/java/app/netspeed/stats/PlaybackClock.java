package app.netspeed.stats;

import app.core.sdk.common.utils.BaseTimer;
import app.core.sdk.common.measurements.ProgressListener;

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
