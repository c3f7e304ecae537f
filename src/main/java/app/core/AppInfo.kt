package app.core

import android.content.Context
import android.os.Build

/** The app the SDK runs in, and the SDK's version. */
class AppInfo(private val context: Context) {
    /**
     * The application's package name, which serves as its id.
     */
    fun appId(): String = context.packageName

    fun appName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * The API level the app targets, not the level the device runs.
     */
    fun targetSdkVersion() = context.applicationInfo.targetSdkVersion

    /** The SDK's version name, as the config repository stores it. */
    fun sdkVersion() = "78.5.11"

    /** Apps that target Android 10 or later run with scoped storage. */
    val usesScopedStorage: Boolean
        get() = targetSdkVersion() >= Build.VERSION_CODES.Q
}
