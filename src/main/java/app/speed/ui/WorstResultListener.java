package app.speed.ui;

import app.speedtest.model.SpeedTestResult;

/**
 * Same handling as the best result: one marker at order 0 and a delayed camera move.
 */
public final class WorstResultListener implements SpeedTestRepository.SingleResultListener {
  public final ResultMapFragment owner;

  public WorstResultListener(ResultMapFragment owner) {
    this.owner = owner;
  }

  @Override public final void onResult(SpeedTestResult result) {
    // A null result adds no marker and leaves the camera where it is.
    if (result != null) {
      // 0.0F is the marker's order, the same value the best result uses.
      owner.showResultOnMap(result, 0.0F);
      // The camera moves 300 ms after the marker is added, as for the best result.
      owner.handler.postDelayed(new MapCameraRunnable(owner, result), 300L);
    }
  }
}
