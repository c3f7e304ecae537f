/*
 * Command handler for commands that arrive in a JobService run: the command Bundle is the job's
 * transient extras, and stop reports the job as finished without asking for a reschedule. If no
 * jobService is set, stop does nothing; the lock keeps concurrent stop calls apart.
 */
package app.task.schedule

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import app.core.AppBase

@SuppressLint("NewApi")
class JobStopCommandHandler(
    serviceLocator: AppBase
) : CommandHandler<JobStopCommandHandler.JobCommandParameters>(serviceLocator) {

    private val lock = Any()

    var jobService: JobService? = null

    override fun stop(commandParameters: JobCommandParameters) {
        synchronized(lock) {
            jobService?.jobFinished(commandParameters.params, false)
        }
    }

    class JobCommandParameters(
        val params: JobParameters
    ) : CommandHandler.CommandParameters(params.transientExtras)
}
