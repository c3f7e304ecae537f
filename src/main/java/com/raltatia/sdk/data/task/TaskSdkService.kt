package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.binder.BinderFactory
import app.binder.BinderType
import app.binder.JobResultBinder
import app.binder.VideoBinder
import app.core.AppRuntime
import app.task.schedule.CommandType
import app.task.schedule.NoOpCommandHandler
import k.c.a.c.json.JsonUtils
import k.c.a.c.json.VideoTestDataMapper

/** The SDK's service: hands each command bundle it is sent to the command handler. */
class TaskSdkService : Service() {

    override fun onCreate() {
        super.onCreate()
        // running is volatile so other threads see whether the service exists.
        running = true
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppRuntime.setApplication(application)
        // With no intent or no extras there is no command to run.
        val bundle = intent?.extras ?: return START_NOT_STICKY
        val type = bundle.getString("EXECUTION_TYPE")
        NoOpCommandHandler(AppRuntime).execute(
            CommandType.values().firstOrNull { it.name == type }, NoOpCommandHandler.BundleCommandParameters(bundle)
        )
        // Not sticky: if the process is killed, the service is not restarted for this command.
        return START_NOT_STICKY
    }

    /**
     * Hands a client a fresh binder of the type its intent's action names: a JobResultBinder that
     * hears the SDK's task results (the default), or the VideoBinder the video test plays through.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // A missing intent, or an action that names no binder type, gives a job result binder.
        val type = BinderType.values().firstOrNull { it.name == intent?.action } ?: BinderType.JOB_RESULT
        return BinderFactory(AppRuntime.dateTimeRepository(), VideoTestDataMapper(), JsonUtils()).createBinder(type).also {
            // Every job result binder is added to resultCallbacks, while a video binder replaces
            // the previous remote callback.
            if (it is JobResultBinder) AppRuntime.resultCallbacks.add(it)
            if (it is VideoBinder) AppRuntime.remoteCallback = it
        }
    }

    companion object {
        @Volatile
        @JvmStatic
        var running = false

        /**
         * The bundle's entries become the intent's extras, which onStartCommand reads as a
         * command.
         */
        @JvmStatic
        fun createIntent(context: Context, bundle: Bundle) = Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
