package app.service.aidl

import android.os.Binder
import k.c.a.c.speedtest.ProgressListener

/**
 * The video service that a player in another process binds to. The player reports the progress of
 * the video it plays through the ProgressListener calls.
 */
abstract class VideoServiceStub : Binder(), ProgressListener
