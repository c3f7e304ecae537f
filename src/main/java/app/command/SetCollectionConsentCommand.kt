/*
 * Stores the consent choice and resets state. Then, only when the SDK is enabled, it restarts or
 * halts collection to match the new choice.
 */
package app.command

import app.core.AppBase
import app.sdk.main.service.command.Command

data class SetCollectionConsentCommand(
        private val serviceLocator: AppBase,
        private val consentGiven: Boolean
) : Command {

    override fun run() {
        serviceLocator.consentRepository().setConsentGiven(consentGiven)
        serviceLocator.stateMonitor().reset()
        if (serviceLocator.configRepository().isSdkEnabled()) {
            // Every listener gets the revoked signal even when consent is granted, so listeners
            // reset before onConsentGranted follows.
            serviceLocator.consentListeners().forEach {
                it.onConsentRevoked()
            }
            if (consentGiven) {
                // Tasks are scheduled before listeners hear of the grant, and the manager starts
                // only afterwards.
                serviceLocator.taskManager().scheduleTasks()
                serviceLocator.consentListeners().forEach {
                    it.onConsentGranted()
                }

                serviceLocator.taskManager().start()
            } else {
                serviceLocator.taskManager().stop()
                serviceLocator.backgroundLocator().stop()
            }
        }

    }
}
