/*
 * A command that stops every task through the locator's task manager.
 */
package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

/** Stops every task. */
class StopAllCommand(private val serviceLocator: AppBase) : Command {
    override fun run() {
        serviceLocator.taskManager().stop()
    }
}
