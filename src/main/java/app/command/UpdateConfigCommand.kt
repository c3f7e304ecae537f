/*
 * A command that builds a new config fetch task from the locator and runs it.
 */
package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

/** Takes up the config again. */
class UpdateConfigCommand(private val serviceLocator: AppBase) : Command {
    override fun run() {
        serviceLocator.configFetchTask().run()
    }
}
