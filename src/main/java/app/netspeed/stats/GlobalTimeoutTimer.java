/*
 * Starts the test's global countdown, ticking each second and saving the remaining milliseconds on
 * the owner. At zero it logs a timeout event, sets end reason 4, cancels timers and stops the
 * test.
 */
package app.netspeed.stats;

import android.os.CountDownTimer;

public class GlobalTimeoutTimer implements Runnable {

  public final PlayerTest owner;

  public GlobalTimeoutTimer(PlayerTest owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.globalTimer = new CountDownTimer(owner.globalTimeRemaining, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        owner.globalTimeRemaining = millisUntilFinished;
      }

      @Override
      public void onFinish() {
        owner.addEvent("TIMEOUT_GLOBAL_TEST", null);
        owner.endReason = 4;
        owner.cancelTimers();
        owner.stop(4);
      }
    };

    owner.globalTimer.start();
  }
}
