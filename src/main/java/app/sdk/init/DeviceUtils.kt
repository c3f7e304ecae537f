package app.sdk.init

import android.app.Application
import android.content.Context
import app.core.AppRuntime

/**
 * Each query first registers the application with AppRuntime, so these can be called before
 * initialise has run.
 */
object DeviceUtils {

    @JvmStatic
    fun isSdkEnabled(context: Context): Boolean {
        AppRuntime.setApplication(context.applicationContext as Application)
        return AppRuntime.sdkStateProvider().isEnabled()
    }

    @JvmStatic
    fun getConfigValue(context: Context): String {
        AppRuntime.setApplication(context.applicationContext as Application)
        return AppRuntime.configValueProvider().getValue()
    }

    @JvmStatic
    fun initialise(
        context: Context,
        clientKey: String
    ) {
        SdkInitialiser.initialise(context, clientKey)
    }

    @JvmStatic
    fun isSdkProcess(context: Context): Boolean {
        AppRuntime.setApplication(context.applicationContext as Application)
        // True only in the process named after the package plus the fixed suffix. A null process
        // name gives false.
        return AppRuntime.processChecker().let { it.getCurrentProcessName() == "${it.getPackageName()}:raltatia_sdk" }
    }
}
