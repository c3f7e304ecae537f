package meteor.test.and.grade.internet.connection.speed.manager;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import app.speedtest.model.SpeedTestResult;

/**
 * Draws saved results on a map: one marker per result, kept by result id so a deleted result's
 * marker can be taken off again.
 */
public class MapManager {
    /** Where the maps look before any location or result is known. */
    public static final LatLng defaultLocation = new LatLng(51.5074, -0.1278);

    public final Activity activity;
    public GoogleMap map;
    public final Map<Long, Marker> markers = new HashMap<>();

    public MapManager(Activity activity) {
        this.activity = activity;
    }

    public void attachMap(GoogleMap map) {
        this.map = map;
    }

    public void applyStyle(MapStyleOptions style) {
        if (map != null) {
            map.setMapStyle(style);
        }
    }

    /** Adds the result's marker; the zoom is the one the camera will use to show it. */
    public void showResult(SpeedTestResult result, float zoom) {
        if (map == null) {
            return;
        }
        Marker old = markers.remove(result.resultId);
        if (old != null) {
            old.remove();
        }
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(result.latitude, result.longitude))
                .title(result.name));
        markers.put(result.resultId, marker);
    }
}
