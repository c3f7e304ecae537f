package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider, as Play services are not available under Robolectric:
 * gives the tile image for the tile coordinates x, y at a zoom level.
 */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
