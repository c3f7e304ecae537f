package app.core

import android.content.Context
import android.os.Build

/** The app the SDK runs in. */
class AppInfo(private val context: Context) {
    fun appId(): String = context.packageName

    fun appName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun targetSdkVersion() = context.applicationInfo.targetSdkVersion

    /** Apps that target Android 10 or later run with scoped storage. */
    val usesScopedStorage: Boolean
        get() = targetSdkVersion() >= Build.VERSION_CODES.Q
}
