/*
 * When run, clears the stored config and then resets the state monitor.
 */
package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

class ResetStateCommand(private val serviceLocator: AppBase): Command {

    override fun run() {
        serviceLocator.configRepository().clear()
        serviceLocator.stateMonitor().reset()
    }

}
