package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Told of each connectivity change (ConnectivityReceiver); true when connected.
 */
public interface NetworkStateListener {
    /**
     * connected is false when the change left the device without a connection.
     */
    void onConnectivityChange(boolean connected);
}
