/*
 * Halts the task manager and the background locator, resets the state monitor and tells consent
 * listeners consent is revoked, without touching the stored consent.
 */
package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

class StopServicesCommand(private val serviceLocator: AppBase): Command {

    override fun run() {
        serviceLocator.taskManager().stop()
        serviceLocator.backgroundLocator().stop()
        serviceLocator.stateMonitor().reset()
        serviceLocator.consentListeners().forEach {
            it.onConsentRevoked()
        }
    }

}
