/*
 * Starts the player loading countdown, ticking each second into loadingTimeRemaining. At zero it
 * logs a loading timeout, sets end reason 1, cancels timers and stops the test.
 */
package app.netspeed.stats;

import android.os.CountDownTimer;

public class LoadingTimeoutTimer implements Runnable {

  public final PlayerTest owner;

  public LoadingTimeoutTimer(PlayerTest owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.loadingTimer = new CountDownTimer(owner.loadingTimeRemaining, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        owner.loadingTimeRemaining = millisUntilFinished;
      }

      @Override
      public void onFinish() {
        owner.addEvent("TIMEOUT_LOADING_PLAYER", null);
        owner.endReason = 1;
        owner.cancelTimers();
        owner.stop(1);
      }
    };

    owner.loadingTimer.start();
  }
}
