package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.binder.JobResultBinder
import app.core.AppRuntime
import app.task.schedule.CommandType
import app.task.schedule.NoOpCommandHandler

/** The SDK's service: hands each command bundle it is sent to the command handler. */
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
        AppRuntime.setApplication(application)
        val bundle = intent?.extras ?: return START_NOT_STICKY
        val type = bundle.getString("EXECUTION_TYPE")
        NoOpCommandHandler(AppRuntime).execute(
            CommandType.values().firstOrNull { it.name == type }, NoOpCommandHandler.BundleCommandParameters(bundle)
        )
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
