/*
 * Fetches the SDK config and sends each result on to the config initialiser task and its listener.
 * update starts the request and names this object as the callback, so onResult receives the
 * answer. Successful data is decoded and applied, an empty answer counts as success, and failures
 * are passed to the listener. Nothing is done while the config repository reports the SDK as
 * disabled.
 */
package app.sdk.init

import app.core.crash.CrashReporter
import app.sdk.init.network.Endpoints
import app.sdk.init.network.NetworkClient.ResultListener
import app.sdk.init.network.NetworkFactory
import app.sdk.init.network.SdkResult
import task.execution.TaskBase
import task.scheduling.ApiSecretStore
import task.scheduling.ConfigRepository

class ResultHandler(
    private val configRepository: ConfigRepository,
    private val secureInfoRepository: ApiSecretStore,
    private val configInitialiser: TaskBase,
    private val endpoints: Endpoints,
    private val crashReporter: CrashReporter,
    networkFactory: NetworkFactory
) : ResultListener {

    /**
     * Created once at construction, so every update call uses the same client.
     */
    private val network = networkFactory.create()

    /** Asks the server for the SDK config; the answer comes to onResult. */
    fun update() = network.get(endpoints.config, this)

    override fun onResult(result: SdkResult) {
        // Checked when the result arrives, so a result that comes after the SDK is disabled is
        // dropped and no listener hears of it.
        if (!configRepository.isSdkEnabled()) {
            return
        }

        if (result is SdkResult.Success) {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8; this branch does not call the
            // listener itself.
            configInitialiser.applyConfig(String(result.data), false, true)
        } else if (result == SdkResult.Empty) {
            configInitialiser.markExecuted()
            // An empty answer marks the task as executed without applying any config and reports
            // success.
            listener?.onSuccess()
        } else if (result == SdkResult.Failure) {
            listener?.onFailure(result)
        } else if (result is SdkResult.UnknownError) {
            // Result types that match no branch fall through silently.
            listener?.onFailure(result)

            crashReporter.logMessage("Unknown error. Do nothing : ${result.error}")
        }
    }

    override fun onProgress(current: Int, total: Int) {
    }

    /**
     * Read from configInitialiser on every access, so the safe calls above skip notification while
     * no listener is set.
     */
    val listener: TaskBase.Listener?
        get() = configInitialiser.getListener()
}
