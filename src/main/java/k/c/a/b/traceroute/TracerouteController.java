/*
 * Contract for a traceroute runner: init takes an enabled flag and returns a boolean, start takes
 * a listener with destination and probe settings, and stop.
 */
package k.c.a.b.traceroute;

import com.raltatia.sdk.data.traceroute.TracerouteListener;

public interface TracerouteController {
    boolean init(boolean enabled);

    void start(TracerouteListener tracerouteListener, String destination, String label, boolean flag, int maxHops, int probeCount, long timeoutMs, long delayMs);

    void stop();
}
