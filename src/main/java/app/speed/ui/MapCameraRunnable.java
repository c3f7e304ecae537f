package app.speed.ui;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import app.map.MapManager;
import app.speedtest.model.SpeedTestResult;

/**
 * Moves the map camera onto one result; posted with a 300 ms delay by the result listeners.
 */
public final class MapCameraRunnable implements Runnable {
  public final ResultMapFragment owner;
  public final SpeedTestResult result;

  public MapCameraRunnable(ResultMapFragment owner, SpeedTestResult result) {
    this.owner = owner;
    this.result = result;
  }

  @Override public final void run() {
    ResultMapFragment owner = this.owner;
    SpeedTestResult result = this.result;
    if (result != null) {
      MapManager mapManager = owner.mapManager;
      double latitude = result.latitude;
      // A result at exactly 0,0 is treated as having no location, and nothing happens before the
      // map exists.
      if ((latitude != 0.0 || result.longitude != 0.0) && mapManager.map != null) {
        // Zoom in on the result, centred slightly north of it
        k.b.a.c.h.a update = k.b.a.c.c.o.f.i(new LatLng(latitude + 0.0012, result.longitude), 12.0F);
        k.b.a.c.h.b map = mapManager.map;
        try {
          k.b.a.b.c1.e.k(update, "CameraUpdate must not be null.");
          map.a.X(update.a);
        } catch (RemoteException e) {
          // A RemoteException from the map is rethrown unchecked, so it is never silently dropped.
          throw new k.b.a.c.h.i.e(e);
        }
      }
    }
  }
}
