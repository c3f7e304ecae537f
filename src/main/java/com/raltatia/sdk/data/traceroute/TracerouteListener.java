package com.raltatia.sdk.data.traceroute;

/**
 * Hears one traceroute run: a hop per TTL, then the end or an error.
 */
public interface TracerouteListener {
    /**
     * ip is null when no probe at this TTL got a reply; times holds the round trips in ms.
     */
    void onHop(int hop, String ip, double[] times);

    /**
     * reached is false when maxHops ran out or the run was stopped.
     */
    void onFinished(String destinationIp, boolean reached);

    /**
     * Sent only when the destination cannot be resolved.
     */
    void onError(String message);
}
