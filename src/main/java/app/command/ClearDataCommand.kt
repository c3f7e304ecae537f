package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

/** Deletes the job results kept for sending. */
class ClearDataCommand(private val serviceLocator: AppBase) : Command {
    override fun run() {
        // Takes no task: the repository is cleared as a whole.
        serviceLocator.jobResultRepository().clear()
    }
}
