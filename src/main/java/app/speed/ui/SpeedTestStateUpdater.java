/*
 * Applies one test-state change to the speed-test screen. It copies the running result into a new
 * SpeedTestResult and tags it with network type, name and location label when a network state is
 * known. It then stores the copy and the state on the fragment and runs that phase's animations:
 * the ping circle slides aside as download starts, the upload gauge takes over, and the result
 * layout appears on completion. A completed test is also saved to the database on a background
 * thread.
 */
package app.speed.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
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

public final class SpeedTestStateUpdater implements Runnable {
  public final TestStateCallback callback;
  public final CurrentSpeedTestResult result;
  public final Activity activity;
  public final TestState state;

  public SpeedTestStateUpdater(TestStateCallback callback, CurrentSpeedTestResult result, Activity activity, TestState state) {
    this.callback = callback;
    this.result = result;
    this.activity = activity;
    this.state = state;
  }

  @Override public final void run() {
    // Each call builds a new copy, so fragment.testResult is replaced rather than changed in
    // place.
    SpeedTestResult speedResult = new SpeedTestResult(result);
    NetworkUiState networkState = callback.owner.currentNetworkState;
    // Without a network state, the copy keeps the network and name fields the constructor gave it.
    if (networkState != null) {
      String locationLabel = LocationUtils.getLocationLabel(activity, networkState);
      NetworkUiState currentNetwork = callback.owner.currentNetworkState;
      speedResult.networkTypeInt = currentNetwork.getNetworkConnectionTypeInt();
      speedResult.networkNameSim = currentNetwork.getNetworkName();
      speedResult.name = locationLabel;
    }
    SpeedTestFragment fragment = callback.owner;
    // The state handlers below read testResult, so it must be set before the switch.
    fragment.testResult = speedResult;
    fragment.testPhase = state;
    switch (state) {
      case PING_RUNNING:
        // Here and in the phases below, an error state only fades out a meteor; the pulse and
        // gauge changes run only when there is no error.
        if (state.getError()) {
          fragment.fadeView(fragment.pingMeteor, 0.0F);
        }
        break;
      case DL_PREPARING:
        fragment.updateDownloadView();
        if (state.getError()) {
          fragment.fadeView(fragment.downloadMeteor, 0.0F);
        }
        // These steps touch views and resources, so they run only while Utils.isFragmentAlive
        // reports the fragment attached.
        if (!state.getError() && Utils.isFragmentAlive(fragment)) {
          fragment.pingMeteor.stopPulse();
          fragment.downloadMeteor.startPulse();
          // A gauge animation that is still running is cancelled, stopping where it is, before the
          // bar is reset to 0.
          ObjectAnimator gaugeAnimator = fragment.progressAnimator;
          if (gaugeAnimator != null && gaugeAnimator.isRunning()) {
            fragment.progressAnimator.cancel();
          }
          fragment.handler.post(new PingSlideRunnable(fragment));
          fragment.setActionBarTitle(fragment.getString(R.string.testing_download));
          fragment.fadeView(fragment.pingMeteor, 0.0F);
          // The download meteor fades in over 300 ms and rises 50 px over 900 ms, slowing as it
          // goes.
          fragment.animateAlpha(fragment.downloadMeteor, 1.0F, 300, 0);
          fragment.downloadMeteor.animate().translationY(-50.0F).setDuration(900L)
              .setInterpolator(new DecelerateInterpolator()).start();
          fragment.animateAlpha(fragment.downloadCircle, 1.0F, 300, 0);
          fragment.animateAlpha(fragment.downloadLabel, 1.0F, 300, 0);
          fragment.progressBar.setIndeterminate(false);
          fragment.progressBar.setProgress(0);
          fragment.progressBar.setColor(fragment.poorColor);
          // The gauge fill is timed to the download length held in the copy just stored.
          fragment.scheduleProgressAnimation(fragment.testResult.downloadTestDuration);
        }
        break;
      case DL_RUNNING:
        fragment.updateDownloadView();
        break;
      case UL_PREPARING:
        if (state.getError()) {
          fragment.fadeView(fragment.downloadMeteor, 0.0F);
        }
        break;
      case UL_RUNNING:
        fragment.updateUploadView();
        if (state.getError()) {
          // A failed upload is also reported to the user with a short toast.
          Toast.makeText(fragment.getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
          fragment.fadeView(fragment.uploadMeteor, 0.0F);
        }
        break;
      case UL_STARTED: {
        if (state.getError()) {
          fragment.fadeView(fragment.uploadMeteor, 0.0F);
          break;
        }
        if (!Utils.isFragmentAlive(fragment)) {
          break;
        }
        fragment.downloadMeteor.stopPulse();
        fragment.uploadMeteor.startPulse();
        fragment.setActionBarTitle(fragment.getString(R.string.testing_upload));
        fragment.fadeView(fragment.downloadMeteor, 0.0F);
        fragment.animateAlpha(fragment.uploadMeteor, 1.0F, 300, 0);
        fragment.uploadMeteor.animate().translationY(0.0F).setDuration(900L)
            .setInterpolator(new DecelerateInterpolator()).start();
        fragment.resetGauge();
        // The download gauge moves aside for the upload one, as a resumed upload shows them.
        fragment.moveDownloadAndLabel();
        fragment.animateAlpha(fragment.uploadCircle, 1.0F, 300, 0);
        fragment.animateAlpha(fragment.uploadLabel, 1.0F, 300, 0);
        ObjectAnimator gaugeAnimator = fragment.progressAnimator;
        if (gaugeAnimator != null && gaugeAnimator.isRunning()) {
          fragment.progressAnimator.cancel();
        }
        fragment.progressBar.setColor(fragment.poorColor);
        fragment.progressBar.setIndeterminate(false);
        fragment.progressBar.setProgress(0);
        // Same gauge reset as the download phase, but timed to uploadTestDuration.
        fragment.scheduleProgressAnimation(fragment.testResult.uploadTestDuration);
        break;
      }
      case JUST_COMPLETED: {
        // Final values are written even when the fragment is detached; only the animations below
        // need it attached.
        fragment.updateFinalValues();
        if (!Utils.isFragmentAlive(fragment)) {
          break;
        }
        fragment.setActionBarTitle(fragment.getString(R.string.speed_test_results));
        fragment.fadeView(fragment.uploadMeteor, 0.0F);
        fragment.progressBar.setAlpha(0.0F);
        fragment.startAgainButton.setEnabled(true);
        fragment.startAgainButton.setClickable(true);
        // Removes a queued progress step so it cannot move the bar after completion.
        fragment.handler.removeCallbacks(fragment.progressAnimationRunnable);
        ObjectAnimator gaugeAnimator = fragment.progressAnimator;
        if (gaugeAnimator != null && gaugeAnimator.isRunning()) {
          // end(), unlike the cancel used in earlier phases, jumps the animation to its final
          // value.
          fragment.progressAnimator.end();
        }
        fragment.pingMeteor.stopPulse();
        fragment.downloadMeteor.stopPulse();
        fragment.uploadMeteor.stopPulse();
        fragment.progressBar.setVisibility(View.GONE);
        // Circles appear in the order ping, upload, download, at 0, 200 and 400 ms.
        fragment.animateCircleUp(fragment.pingCircle, 0);
        fragment.animateCircleUp(fragment.uploadCircle, 200);
        fragment.animateCircleUp(fragment.downloadCircle, 400);
        // Header, header layout and divider fade in after 300 ms; the app list follows after 700
        // ms over 750 ms, sliding back to its resting position.
        fragment.resultHeader.animate().alpha(1.0F).setDuration(600L).setStartDelay(300L).start();
        fragment.headerLayout.animate().alpha(1.0F).translationX(0.0F).setDuration(600L).setStartDelay(300L).start();
        fragment.appsDivider.setX(0.0F);
        fragment.appsDivider.animate().alpha(1.0F).setDuration(600L).setStartDelay(300L).start();
        fragment.appRecyclerView.animate().alpha(1.0F).setInterpolator(new DecelerateInterpolator()).translationX(0.0F)
            .setDuration(750L).setStartDelay(700L).start();
        fragment.animateAlpha(fragment.pingLabel, 0.0F, 50, 0);
        fragment.animateAlpha(fragment.downloadLabel, 0.0F, 50, 0);
        fragment.animateAlpha(fragment.uploadLabel, 0.0F, 50, 0);
        fragment.setResultsVisible(true);
        AnimatedView animatedView = fragment.monsterDialogHelper;
        if (animatedView != null) {
          // The mascot shows again once it is ready; before that only its bubble is closed.
          if (animatedView.isReady()) {
            animatedView.show();
          } else {
            animatedView.showIntro();
          }
        }
        // The test is marked finished only after all finishing animations have started.
        fragment.setTestRunning(false);
        break;
      }
      default:
        break;
    }
    // The save runs after the switch, so it sees the testResult just set; it is skipped when
    // the fragment is detached.
    if (state == TestState.JUST_COMPLETED) {
      if (Utils.isFragmentAlive(fragment)) {
        SpeedTestDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
        // ResultSavedListener receives the outcome. THREAD_POOL_EXECUTOR lets this save run
        // alongside other AsyncTasks instead of queuing behind them on the default serial
        // executor.
        new SaveResultTask(fragment.testResult, new ResultSavedListener(fragment), dao)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
    }
  }
}
