package app.core

import android.content.Context

/** The app the SDK runs in, and the SDK's version code. */
class AppInfo(private val context: Context, private val sdkVersionCode: Int) {
    fun appId(): String = context.packageName

    fun appName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun sdkVersion(): Int = sdkVersionCode
}
