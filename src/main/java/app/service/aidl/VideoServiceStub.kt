package app.service.aidl

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import k.c.a.c.speedtest.ProgressListener

/**
 * The video service that a player in another process binds to. The player reports the progress of
 * the video it plays through the ProgressListener calls.
 */
abstract class VideoServiceStub : Binder(), IInterface, ProgressListener {
    init {
        attachInterface(this, DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    companion object {
        const val DESCRIPTOR = "app.service.aidl.VideoService"
    }
}
