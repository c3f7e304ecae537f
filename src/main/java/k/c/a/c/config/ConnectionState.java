/*
 * Three-valued connection status: connected, disconnected or unknown.
 */
package k.c.a.c.config;

public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN,
    ;

}
