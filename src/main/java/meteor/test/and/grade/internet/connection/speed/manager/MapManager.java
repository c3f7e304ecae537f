package meteor.test.and.grade.internet.connection.speed.manager;

import android.app.Activity;

import com.google.android.gms.maps.CameraUpdateFactory;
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
    /**
     * Keyed by resultId. There is at most one marker per result, since showResult removes any
     * older one first.
     */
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
        // Before attachMap nothing is drawn and nothing is recorded, so updateMarker will skip
        // this result later.
        if (map == null) {
            return;
        }
        // Taking the old marker off first keeps a result that is shown again from leaving a
        // duplicate on the map.
        Marker old = markers.remove(result.resultId);
        if (old != null) {
            old.remove();
        }
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(result.latitude, result.longitude))
                .title(result.name));
        markers.put(result.resultId, marker);
    }

    /** The zoom a single result is shown at. */
    public static final float RESULT_ZOOM = 15f;

    /**
     * Each setDisable call does nothing until a map is attached, and none of them turn anything
     * back on.
     */
    public void setDisableMapGestures() {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    public void setDisableMapLocationButton() {
        if (map != null) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    public void setDisableMapScrolling() {
        if (map != null) {
            map.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    public void setDisableMapZooming() {
        if (map != null) {
            map.getUiSettings().setZoomGesturesEnabled(false);
            // Both pinch gestures and the on-screen zoom buttons go off.
            map.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /** Puts the result's marker on the map and the camera on it at the given zoom. */
    public void moveToResult(SpeedTestResult result, int zoom) {
        if (map != null && result != null) {
            // The marker goes on before the camera moves. The int zoom widens to float for
            // showResult.
            showResult(result, zoom);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result.latitude, result.longitude), zoom));
        }
    }

    public void animateToResult(SpeedTestResult result) {
        if (map != null && result != null) {
            // This only moves the camera and adds no marker.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result.latitude, result.longitude), RESULT_ZOOM));
        }
    }

    /** Redraws the result's marker, for example after a rename. */
    public void updateMarker(SpeedTestResult result) {
        // Results that were never shown stay off the map. Only an existing marker is redrawn.
        if (result != null && markers.containsKey(result.resultId)) {
            showResult(result, RESULT_ZOOM);
        }
    }
}
