package app.netspeed.stats;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;

import app.netspeed.SpeedSample;

/**
 * What a traffic sampler writes into: the start time (uptime) and the samples taken since.
 */
public abstract class StatsStore {

  public long startTime;
  /**
   * The field is final, so the list is never replaced; samplers add to this same list.
   */
  public final List<SpeedSample> samples = new ArrayList<>();

  /**
   * Is handed the player as soon as the test has built it.
   */
  public interface Callback {
    void attachPlayer(SimpleExoPlayer player);
  }
}
