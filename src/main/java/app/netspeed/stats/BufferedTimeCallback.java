package app.netspeed.stats;

/**
 * Marker type with no methods; updateBufferedTime casts it to the holder of the test.
 */
public interface BufferedTimeCallback {
}
