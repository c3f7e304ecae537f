package app.core.sdk.common.utils;

import android.util.Log;

/**
 * Reports the exceptions a player test catches and carries on from, with the test's elapsed time.
 */
public class Monitor {

  public void report(Exception exception, long elapsedTime) {
    // Logged at warning level, since the test carries on afterwards.
    Log.w("PlayerTest", "Caught at " + elapsedTime + " ms", exception);
  }
}
