package app.core

/** Runs in the SDK's process: takes the app's key, then hands on to [onLaunched]. */
class AppLauncher(
    private val serviceLocator: AppBase,
    private val apiKey: String,
    private val onLaunched: () -> Unit
) : Runnable {
    override fun run() {
        // The secrets are stored before onLaunched runs, so it can read them.
        serviceLocator.apiSecretStore().storeSecrets(serviceLocator.secrets().decrypt(apiKey))
        onLaunched()
    }
}
