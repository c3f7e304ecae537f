package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.binder.JobResultBinder
import app.core.AppRuntime

/** The SDK's service, which receives the command bundles; running the commands is wired with the command handler. */
class TaskSdkService : Service() {

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    /** Hands a client a fresh JobResultBinder that hears the SDK's task results. */
    override fun onBind(intent: Intent?): IBinder? =
        JobResultBinder(AppRuntime.dateTimeRepository()).also { AppRuntime.resultCallbacks.add(it) }

    companion object {
        @Volatile
        @JvmStatic
        var running = false

        @JvmStatic
        fun createIntent(context: Context, bundle: Bundle) = Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
