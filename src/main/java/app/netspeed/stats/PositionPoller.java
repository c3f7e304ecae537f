package app.netspeed.stats;

import com.google.android.exoplayer2.Player;

import app.util.ErrorLogger;

/**
 * A thread-based poller that reports the player's progress to the ExoPlayerTest
 * about once per second while the test keeps polling.
 */
public class PositionPoller implements Runnable {

  public final Player exoPlayer;
  public final ExoPlayerTest owner;

  public PositionPoller(ExoPlayerTest owner, Player exoPlayer) {
    this.owner = owner;
    this.exoPlayer = exoPlayer;
  }

  @Override
  public void run() {
    // The loop exits once release() clears keepPolling, checked about once per second.
    while (owner.keepPolling) {
      // With a null player the loop only sleeps.
      if (exoPlayer != null) {
        owner.updateProgress(exoPlayer.getBufferedPercentage());
      }

      ErrorLogger.sleep(1000L);
    }
  }
}
