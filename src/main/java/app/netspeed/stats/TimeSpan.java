/*
 * Pairs a start time with the uptime elapsed since startMillis, measured once at construction:
 * startMillis 1000 at uptime 4500 gives elapsedMillis 3500.
 */
package app.netspeed.stats;

import android.os.SystemClock;

public class TimeSpan {

  public long startTime;
  public long elapsedMillis;

  public TimeSpan(long startTime, long startMillis) {
    this.startTime = startTime;
    this.elapsedMillis = SystemClock.uptimeMillis() - startMillis;
  }
}
