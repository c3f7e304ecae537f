/* Stand-in for Google Maps (Play services), which the host lacks: only the members the app calls. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * An overlay of tiles. Like the real map, it asks its provider off the main thread for each tile
 * of the visible area (at the camera's whole zoom) that it does not hold yet, and keeps what it
 * gets as "zoom/x/y"; clearTileCache drops the tiles and asks for them again.
 */
public final class TileOverlay {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "tile-overlay");
        thread.setDaemon(true);
        return thread;
    });
    public final TileOverlayOptions options;
    public final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    public int cacheClears;
    private final GoogleMap map;
    private Future<?> loading;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void clearTileCache() {
        cacheClears++;
        tiles.clear();
        loadVisibleTiles();
    }

    /** Asks for the tiles that cover the visible area. */
    public void loadVisibleTiles() {
        // Tiles load only when this is called, unlike Google Maps, which fetches them itself as
        // the camera moves.
        int zoom = (int) map.getCameraPosition().zoom;
        VisibleRegion region = map.getProjection().getVisibleRegion();
        int count = 1 << zoom;
        int xMin = tileX(region.farLeft.longitude, count), xMax = tileX(region.nearRight.longitude, count);
        int yMin = tileY(region.farLeft.latitude, count), yMax = tileY(region.nearRight.latitude, count);
        loading = LOADER.submit(() -> {
            for (int x = xMin; x <= xMax; x++) {
                for (int y = yMin; y <= yMax; y++) {
                    String key = zoom + "/" + x + "/" + y;
                    if (!tiles.containsKey(key)) {
                        Tile tile = options.tileProvider.getTile(x, y, zoom);
                        if (tile != null) tiles.put(key, tile);
                    }
                }
            }
            return null;
        });
    }

    /** Waits for the last asked tiles (for tests and the start command); rethrows a failed load. */
    public void awaitTiles() throws Exception {
        loading.get();
    }

    private static int tileX(double lng, int count) {
        return Math.max(0, Math.min(count - 1, (int) Math.floor((lng + 180) / 360 * count)));
    }

    private static int tileY(double lat, int count) {
        double sin = Math.sin(Math.toRadians(lat));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0, Math.min(count - 1, (int) Math.floor(y * count)));
    }
}
