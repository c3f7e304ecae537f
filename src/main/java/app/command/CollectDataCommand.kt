package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

/** Starts the stored tasks: each is decided about and run or scheduled. */
class CollectDataCommand(private val serviceLocator: AppBase) : Command {
    override fun run() {
        // The task manager decides about each stored task; this only starts it.
        serviceLocator.taskManager().start()
    }
}
