/* Stand-in for Google Maps (Play services), which the host lacks: only the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The map's screen projection: the area that a viewport of the map's size shows around the
 * camera target, in Web Mercator (a world 256 * 2^zoom pixels wide), without rotation or tilt.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(LatLng target, float zoom, int width, int height) {
        double worldSize = 256 * Math.pow(2, zoom);
        double x = (target.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        LatLng farLeft = toLatLng(x - width / 2.0, y - height / 2.0, worldSize);
        LatLng nearRight = toLatLng(x + width / 2.0, y + height / 2.0, worldSize);
        visibleRegion = new VisibleRegion(new LatLng(nearRight.latitude, farLeft.longitude), nearRight,
                farLeft, new LatLng(farLeft.latitude, nearRight.longitude));
    }

    private static LatLng toLatLng(double x, double y, double worldSize) {
        double lng = x / worldSize * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
