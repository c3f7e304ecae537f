package app.service.aidl

import android.os.Binder
import android.os.IBinder

/** The job-result binder as its clients see it: they add and remove their listeners. */
interface JobResultService {
    /**
     * The listener is nullable, so implementations must accept null.
     */
    fun addListener(listener: JobResultListener?)

    fun removeListener(listener: JobResultListener?)

    /**
     * Being both a Binder and the service lets one object be returned from onBind and used
     * directly in-process.
     */
    abstract class Stub : Binder(), JobResultService {
        companion object {
            /** The service behind a binder of this process, or null for any other binder. */
            @JvmStatic
            fun asInterface(binder: IBinder?): JobResultService? = binder as? JobResultService
        }
    }
}
