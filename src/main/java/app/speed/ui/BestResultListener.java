package app.speed.ui;

import app.speedtest.model.SpeedTestResult;

/**
 * Shows the best result as a single marker at order 0 and centres the map on it.
 */
public final class BestResultListener implements SpeedTestRepository.SingleResultListener {
  public final ResultMapFragment owner;

  public BestResultListener(ResultMapFragment owner) {
    this.owner = owner;
  }

  @Override public final void onResult(SpeedTestResult result) {
    // A null result adds no marker and leaves the camera where it is.
    if (result != null) {
      // 0.0F is the marker's order, the same value the worst result uses.
      owner.showResultOnMap(result, 0.0F);
      // The camera move waits 300 ms after the marker is added.
      owner.handler.postDelayed(new MapCameraRunnable(owner, result), 300L);
    }
  }
}
