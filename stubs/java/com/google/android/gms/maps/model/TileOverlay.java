/* Stand-in for Google Maps (Play services), which the host lacks: only the members the app calls. */
package com.google.android.gms.maps.model;

/** An overlay of tiles; clearTileCache counts how often its tiles were dropped. */
public final class TileOverlay {
    public final TileOverlayOptions options;
    public int cacheClears;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public void clearTileCache() {
        cacheClears++;
    }
}
