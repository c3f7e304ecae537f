package app.command

import app.core.AppBase
import app.core.AppLauncher
import app.sdk.main.service.command.Command

/** Hands the app's key to the SDK as it is (the SDK keeps it undecoded), then takes up the config. */
class SetApiKeyCommand(private val serviceLocator: AppBase, private val apiKey: String) : Command {
    override fun run() {
        // The listener's onInitialised fetches the config, as initialisationListener() builds it.
        AppLauncher(serviceLocator, apiKey) { serviceLocator.initialisationListener().onInitialised() }.run()
    }
}
