/*
 * Draws each result of a list as a marker, then centres the camera on the first one 300 ms later.
 */
package app.speed.ui;

import java.util.List;

import app.speedtest.model.SpeedTestResult;

public final class ResultListUpdater implements SpeedTestRepository.ResultsListener {
  public final ResultMapFragment owner;

  public ResultListUpdater(ResultMapFragment owner) {
    this.owner = owner;
  }

  @Override public final void onResults(List<SpeedTestResult> list) {
    if (list != null && !list.isEmpty()) {
      // Earlier results get a higher marker order than later ones
      float zIndex = list.size();
      SpeedTestResult first = null;
      for (SpeedTestResult item : list) {
        if (first == null) {
          first = item;
        }
        zIndex -= 1.0F;
        owner.showResultOnMap(item, zIndex);
      }
      if (first != null) {
        owner.handler.postDelayed(new MapCameraRunnable(owner, first), 300L);
      }
    }
  }
}
