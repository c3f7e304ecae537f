/*
 * Java-callable static helpers that report SDK state and start SDK setup. Each query first hands
 * the Application to AppRuntime and then reads from a repository or store that AppRuntime
 * supplies, so it works in any process whether or not initialise has run there. initialise passes
 * its arguments on to SdkInitialiser unchanged.
 */
package app.sdk.init

import android.app.Application
import android.content.Context
import app.core.AppRuntime

object DeviceUtils {

    @JvmStatic
    fun isSdkEnabled(context: Context): Boolean {
        // The cast throws ClassCastException if applicationContext is not an Application; every
        // query here repeats this step.
        AppRuntime.setApplication(context.applicationContext as Application)
        return AppRuntime.configRepository().isSdkEnabled()
    }

    @JvmStatic
    fun getConfigValue(context: Context): String {
        AppRuntime.setApplication(context.applicationContext as Application)
        // Returns only the version field of the stored config.
        return AppRuntime.configRepository().getConfig().version
    }

    @JvmStatic
    fun initialise(
        context: Context,
        clientKey: String
    ) {
        SdkInitialiser.initialise(context, clientKey)
    }

    /** The SDK key as the SDK stored it; null until a key has been accepted. */
    @JvmStatic
    fun getSdkKey(context: Context): String? {
        AppRuntime.setApplication(context.applicationContext as Application)
        return AppRuntime.apiSecretStore().getStoredSecret()
    }

    /** True once the user's consent to data collection is recorded in the SDK. */
    @JvmStatic
    fun isDataCollectionEnabled(context: Context): Boolean {
        AppRuntime.setApplication(context.applicationContext as Application)
        return AppRuntime.consentRepository().hasConsent()
    }

    @JvmStatic
    fun isSdkProcess(context: Context): Boolean {
        AppRuntime.setApplication(context.applicationContext as Application)
        // True only when the process name is exactly the package name plus ":raltatia_sdk"; a null
        // process name compares unequal and gives false.
        return AppRuntime.processChecker().let { it.getCurrentProcessName() == "${it.getPackageName()}:raltatia_sdk" }
    }
}
