package app.command

import app.core.AppBase
import app.measure.video.JobType
import app.sdk.main.service.command.Command

/** Sends the kept results now, with a run of the results job. */
class FlushCommand(private val serviceLocator: AppBase) : Command {
    override fun run() {
        // Both names are "flush", and the job list holds only SEND_RESULTS, by its enum name.
        serviceLocator.taskManager().runNow("flush", "flush", listOf(JobType.SEND_RESULTS.name))
    }
}
