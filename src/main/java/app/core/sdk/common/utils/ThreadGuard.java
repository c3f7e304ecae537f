package app.core.sdk.common.utils;

/**
 * Checks the thread a blocking platform call runs on.
 */
public final class ThreadGuard {

  public static final class Holder {
    public static final ThreadGuard INSTANCE = new ThreadGuard();
  }

  /**
   * Rejects only null; any non-null thread passes.
   */
  public void check(Thread thread) {
    if (thread == null) {
      throw new NullPointerException("thread");
    }
  }
}
