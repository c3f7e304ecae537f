/*
 * Reads the command name from the job's transient extras and hands it, with the JobParameters, to
 * a JobStopCommandHandler that holds this service.
 */
package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.core.AppRuntime
import app.task.schedule.CommandType
import app.task.schedule.JobStopCommandHandler

/** Runs the command a scheduled job carries; the job ends when the command has run. */
class LongRunningJobService : JobService() {
    private val handler by lazy { JobStopCommandHandler(AppRuntime).also { it.jobService = this } }

    override fun onStartJob(params: JobParameters): Boolean {
        AppRuntime.setApplication(application)
        val type = params.transientExtras.getString("EXECUTION_TYPE")
        // A missing or unknown name reaches the handler as null.
        handler.execute(CommandType.values().firstOrNull { it.name == type }, JobStopCommandHandler.JobCommandParameters(params))
        // Returning true keeps the job open until jobFinished is called; onStopJob's false asks
        // the system not to reschedule it.
        return true
    }

    override fun onStopJob(params: JobParameters) = false
}
