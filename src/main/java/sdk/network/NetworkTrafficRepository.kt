package sdk.network

import java.util.concurrent.atomic.AtomicBoolean

/** Whether other traffic on the device is high now; network-intensive tasks hold back while it is. */
class NetworkTrafficRepository {
    /**
     * Starts false, so tasks are not held back until something sets it.
     */
    val isHighTraffic = AtomicBoolean(false)
}
