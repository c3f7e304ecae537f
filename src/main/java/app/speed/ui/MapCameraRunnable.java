/*
 * Moves the map camera to one speed-test result at zoom 12. The result listeners post it 300 ms
 * after drawing the marker.
 */
package app.speed.ui;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.model.LatLng;

import meteor.test.and.grade.internet.connection.speed.manager.MapManager;
import app.speedtest.model.SpeedTestResult;

public final class MapCameraRunnable implements Runnable {
  public final ResultMapFragment owner;
  public final SpeedTestResult result;

  public MapCameraRunnable(ResultMapFragment owner, SpeedTestResult result) {
    this.owner = owner;
    this.result = result;
  }

  @Override public final void run() {
    if (result != null) {
      MapManager mapManager = owner.mapManager;
      double latitude = result.latitude;
      // A position of exactly 0,0 counts as no location, and nothing moves until the map exists.
      // For example, latitude 51.5 is centred at 51.5012.
      if ((latitude != 0.0 || result.longitude != 0.0) && mapManager.map != null) {
        // Zoom in on the result, centred slightly north of it
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude + 0.0012, result.longitude), 12.0F);
        mapManager.map.moveCamera(update);
      }
    }
  }
}
