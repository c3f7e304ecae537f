package app.netspeed.stats;

import app.util.ErrorLogger;

/**
 * A thread-based poller that polls a LoadingTest about once per second
 * while the test keeps polling.
 */
public class LoadingPoller implements Runnable {

  public final LoadingTest owner;

  public LoadingPoller(LoadingTest owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // A new empty status callback is set before polling starts.
    owner.statusCallback = new StatusCallback() {
    };

    // Polls once per second until the polling flag is cleared.
    while (owner.polling) {
      owner.poll(4, null);
      ErrorLogger.sleep(1000L);
    }
  }
}
