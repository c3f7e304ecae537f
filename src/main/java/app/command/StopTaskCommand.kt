/*
 * Stops the first running task whose name matches; if none matches, nothing happens, and later
 * tasks with the same name keep running.
 */
package app.command

import app.core.AppBase
import app.core.AppRuntime
import app.sdk.main.service.command.Command

class StopTaskCommand(private val serviceLocator: AppBase,
                      private val taskName: String): Command {

    override fun run() {
        serviceLocator.taskManager().runningTasks.find { it.name == taskName }?.let {
            serviceLocator.taskManager().stop(it)
        }
    }

}
