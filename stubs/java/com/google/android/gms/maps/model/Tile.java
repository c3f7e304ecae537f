package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Tile, as Play services are not available under Robolectric: the image
 * of one map tile, its size in pixels and its encoded bytes.
 */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
