package app.speed.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.common.LocationUtils;
import app.common.Utils;
import app.network.ui.NetworkUiState;
import app.speedtest.model.CurrentSpeedTestResult;
import app.speedtest.TestState;
import app.speedtest.dao.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import app.tasks.SaveResultTask;
import app.monster.AnimatedView;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Applies one test state to the speed test screen and, once the test completes, stores the result.
 */
public final class SpeedTestStateUpdater implements Runnable {
  public final TestStateCallback speedTest;
  public final CurrentSpeedTestResult result;
  public final Activity activity;
  public final TestState state;

  public SpeedTestStateUpdater(TestStateCallback speedTest, CurrentSpeedTestResult result, Activity activity, TestState state) {
    this.speedTest = speedTest;
    this.result = result;
    this.activity = activity;
    this.state = state;
  }

  @Override public final void run() {
    TestStateCallback speedTest = this.speedTest;
    CurrentSpeedTestResult result = this.result;
    Activity activity = this.activity;
    TestState state = this.state;
    // A fresh result is built on every update, so network and location fields are filled only
    // while a network state is known.
    SpeedTestResult speedResult = new SpeedTestResult(result);
    NetworkUiState networkState = speedTest.fragment.networkState;
    if (networkState != null) {
      String locationLabel = LocationUtils.getLocationLabel(activity, networkState);
      NetworkUiState currentNetwork = speedTest.fragment.networkState;
      speedResult.connectionType = currentNetwork.connectionType;
      speedResult.networkName = currentNetwork.networkName;
      speedResult.locationLabel = locationLabel;
    }
    SpeedTestFragment fragment = speedTest.fragment;
    // This message is built but never shown.
    String message = "updateUi() called with: speedResult = [" + speedResult + "], state = [" + state + "]";
    // The state handlers below read currentResult, so it must be set before the switch.
    fragment.currentResult = speedResult;
    fragment.currentState = state;
    // Cases follow the ordinal of TestState; reordering that enum changes which branch runs.
    switch (state.ordinal()) {
      case 1:
        if (state.getError()) {
          fragment.fadeTo(fragment.pingIndicator, 0.0F);
        }
        break;
      case 2:
        fragment.updateDownloadSpeed();
        if (state.getError()) {
          fragment.fadeTo(fragment.downloadIndicator, 0.0F);
        }
        // View work happens only while the fragment is attached, since the views may already be
        // gone.
        if (!state.getError() && Utils.isAttached(fragment)) {
          fragment.pingIndicator.stopPulse();
          fragment.downloadIndicator.startPulse();
          ObjectAnimator gaugeAnimator = fragment.gaugeAnimator;
          // A running gauge animation is cancelled before the gauge is retargeted to the download
          // speed.
          if (gaugeAnimator != null && gaugeAnimator.isRunning()) {
            fragment.gaugeAnimator.cancel();
          }
          fragment.uiHandler.post(new TitleAnimationRunnable(fragment));
          fragment.setStatusText(fragment.E(R.string.testing_download));
          fragment.fadeTo(fragment.pingIndicator, 0.0F);
          fragment.animateFade(fragment.downloadIndicator, 1.0F, 300, 0);
          fragment.downloadIndicator.animate().translationY(-50.0F).setDuration(900L)
              .setInterpolator(new DecelerateInterpolator()).start();
          fragment.animateFade(fragment.downloadPanel, 1.0F, 300, 0);
          fragment.animateFade(fragment.downloadLabel, 1.0F, 300, 0);
          fragment.progressGauge.setIndeterminate(false);
          fragment.progressGauge.setProgress(0);
          fragment.progressGauge.setColor(fragment.gaugeColor);
          fragment.setGaugeTarget(fragment.currentResult.downloadSpeed);
        }
        break;
      case 3:
        fragment.updateDownloadSpeed();
        break;
      case 4:
        if (state.getError()) {
          fragment.fadeTo(fragment.downloadIndicator, 0.0F);
        }
        break;
      case 5:
        fragment.updateUploadSpeed();
        if (state.getError()) {
          // The toast is shown even when the fragment is not attached, unlike the animations in
          // the other branches.
          Toast.makeText(fragment.p(), R.string.upload_failed, 0).show();
          fragment.fadeTo(fragment.uploadIndicator, 0.0F);
        }
        break;
      // An error only hides the upload indicator and skips the switch to upload mode.
      case 6: {
        if (state.getError()) {
          fragment.fadeTo(fragment.uploadIndicator, 0.0F);
          break;
        }
        if (!Utils.isAttached(fragment)) {
          break;
        }
        fragment.downloadIndicator.stopPulse();
        fragment.uploadIndicator.startPulse();
        fragment.setStatusText(fragment.E(R.string.testing_upload));
        fragment.fadeTo(fragment.downloadIndicator, 0.0F);
        fragment.animateFade(fragment.uploadIndicator, 1.0F, 300, 0);
        fragment.uploadIndicator.animate().translationY(0.0F).setDuration(900L)
            .setInterpolator(new DecelerateInterpolator()).start();
        // The gauge is reset before the next animation so that upload starts from zero rather than
        // from the download value.
        fragment.resetGauge();
        fragment.animateFade(fragment.uploadPanel, 1.0F, 300, 0);
        fragment.animateFade(fragment.uploadLabel, 1.0F, 300, 0);
        ObjectAnimator gaugeAnimator = fragment.gaugeAnimator;
        if (gaugeAnimator != null && gaugeAnimator.isRunning()) {
          fragment.gaugeAnimator.cancel();
        }
        fragment.progressGauge.setColor(fragment.gaugeColor);
        fragment.progressGauge.setIndeterminate(false);
        fragment.progressGauge.setProgress(0);
        fragment.setGaugeTarget(fragment.currentResult.uploadSpeed);
        break;
      }
      case 8: {
        // Final values are written even when detached; only the animations need the views.
        fragment.updateFinalValues();
        if (!Utils.isAttached(fragment)) {
          break;
        }
        fragment.setStatusText(fragment.E(R.string.speed_test_results));
        fragment.fadeTo(fragment.uploadIndicator, 0.0F);
        fragment.progressGauge.setAlpha(0.0F);
        fragment.startButton.setEnabled(true);
        fragment.startButton.setClickable(true);
        // Pending gauge updates are dropped and a running animation is ended, not cancelled, so
        // the gauge reaches its end value.
        fragment.uiHandler.removeCallbacks(fragment.pendingGaugeUpdate);
        ObjectAnimator gaugeAnimator = fragment.gaugeAnimator;
        if (gaugeAnimator != null && gaugeAnimator.isRunning()) {
          fragment.gaugeAnimator.end();
        }
        fragment.pingIndicator.stopPulse();
        fragment.downloadIndicator.stopPulse();
        fragment.uploadIndicator.stopPulse();
        fragment.progressGauge.setVisibility(8);
        // Panels appear in the order ping, upload, download, at 0, 200 and 400 ms.
        fragment.revealPanel(fragment.pingPanel, 0);
        fragment.revealPanel(fragment.uploadPanel, 200);
        fragment.revealPanel(fragment.downloadPanel, 400);
        fragment.resultSummary.animate().alpha(1.0F).setDuration(600L).setStartDelay(300L).start();
        fragment.resultDetails.animate().alpha(1.0F).translationX(0.0F).setDuration(600L).setStartDelay(300L).start();
        fragment.resultActions.setX(0.0F);
        fragment.resultActions.animate().alpha(1.0F).setDuration(600L).setStartDelay(300L).start();
        fragment.performanceList.animate().alpha(1.0F).setInterpolator(new DecelerateInterpolator()).translationX(0.0F)
            .setDuration(750L).setStartDelay(700L).start();
        fragment.animateFade(fragment.pingLabel, 0.0F, 50, 0);
        fragment.animateFade(fragment.downloadLabel, 0.0F, 50, 0);
        fragment.animateFade(fragment.uploadLabel, 0.0F, 50, 0);
        fragment.setResultsVisible(true);
        AnimatedView animatedView = fragment.animatedView;
        if (animatedView != null) {
          // If the animation is not ready it is only prepared, not played.
          if (animatedView.isReady()) {
            animatedView.play();
          } else {
            animatedView.prepare();
          }
        }
        fragment.setTestRunning(false);
        break;
      }
      default:
        break;
    }
    // The save runs after the switch, so it sees the currentResult just set; it is skipped when
    // the fragment is detached.
    if (state == TestState.JUST_COMPLETED) {
      SpeedTestFragment current = speedTest.fragment;
      if (Utils.isAttached(current)) {
        SpeedTestDao dao = SpeedTestDatabase.getInstance(current.p()).speedTestDao();
        new SaveResultTask(current.currentResult, new ResultSavedListener(current), dao)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
    }
  }
}
