package app.netspeed.stats;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Builds the test's player with the configured buffer durations (min, max, for playback, after a
 * rebuffer), its callbacks on the given looper.
 */
public class PlayerFactory {

  public SimpleExoPlayer player;

  /**
   * bufferDurations needs four entries in the order min, max, for playback, after rebuffer; fewer
   * throws ArrayIndexOutOfBoundsException.
   */
  public PlayerFactory create(Context context, int[] bufferDurations, Looper looper) {
    DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
        .setBufferDurationsMs(bufferDurations[0], bufferDurations[1], bufferDurations[2], bufferDurations[3])
        .build();
    player = new SimpleExoPlayer.Builder(context).setLoadControl(loadControl).setLooper(looper).build();
    // The position poller reads the player from its own thread.
    player.setThrowsWhenUsingWrongThread(false);
    // Returns itself for chaining; callers read player from the field.
    return this;
  }
}
