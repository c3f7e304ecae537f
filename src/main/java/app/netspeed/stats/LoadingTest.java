package app.netspeed.stats;

/**
 * A test that a LoadingPoller polls about once per second while polling is set.
 */
public abstract class LoadingTest {

  public StatusCallback statusCallback;
  /**
   * This is volatile so a change made on another thread is seen by the poller.
   */
  public volatile boolean polling;

  public abstract void poll(int what, Object argument);
}
