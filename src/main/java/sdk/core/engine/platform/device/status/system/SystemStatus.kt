package sdk.core.engine.platform.device.status.system

import java.util.concurrent.atomic.AtomicReference

/** What the SDK last learnt of the device: whether it is on a 5G (NR) network, null while unknown. */
class SystemStatus {
    /**
     * Atomic, so one thread's set is seen by another's get without locking.
     */
    val nrConnected = AtomicReference<Boolean?>(null)
}
