package app.sdk.init

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process

class SdkProcessChecker(
    private val context: Context,
    private val activityManager: ActivityManager
) {

    /**
     * Chooses one app among installed data collectors to run the SDK. Precedence is the primary
     * app, then the speed test app, then whichever other collector sorts first. Matching is by
     * substring.
     */
    fun shouldRunSdk(): Boolean {

        val packageName = getPackageName()

        // This app always runs the SDK
        if (packageName.contains("com.staircase3.raltatia")) {
            return true
        }

        // Any package with a receiver for this action counts as a data collector, possibly
        // including this app.
        val dataCollectorIntent = Intent("com.raltatia.IS_DATA_COLLECTOR", null)

        val (primaryAppInstalled, speedTestAppInstalled, otherPackageNames) = context.packageManager.queryBroadcastReceivers(
            dataCollectorIntent,
            0

        ).map { it.activityInfo.packageName }

            .fold(
                Triple(false, false, emptyList<String>())
            ) { (primaryApp, speedTestApp, others), sdkPackageName ->
                when {
                    sdkPackageName.contains("com.staircase3.raltatia") -> {
                        Triple(true, speedTestApp, others)
                    }
                    sdkPackageName.contains("meteor.test.and.grade.internet.connection.speed") -> {
                        Triple(primaryApp, true, others)
                    }
                    else -> {
                        Triple(primaryApp, speedTestApp, others + sdkPackageName)
                    }
                }
            }

        // Sorting lets every collector reach the same choice. For example, with "a.x" and "b.y"
        // installed, only "a.x" runs.
        val installedSdkPackageNames = otherPackageNames.sorted()

        // The primary app is installed and takes over. App should NOT run
        if (primaryAppInstalled) {
            return false
        }

        // This is the speed test app. App should RUN
        if (packageName.contains("meteor.test.and.grade.internet.connection.speed")) {
            return true
        }

        // The speed test app is installed and takes over. App should NOT run
        if (speedTestAppInstalled) {
            return false
        }

        // An empty list means no other collector was found, so this app runs.
        return installedSdkPackageNames.firstOrNull()

            // Only the app whose package name sorts first runs the SDK
            ?.let {
                packageName.contains(it)
            } ?: run {
            // No other data collector is installed. App should RUN
            true
        }
    }


    fun getPackageName(): String = context.applicationContext.packageName

    fun getCurrentProcessName(): String? {
        // Null when the activity manager reports no running processes.
        val processes = activityManager.runningAppProcesses ?: return null
        return processes.find { it.pid == Process.myPid() }?.processName
    }
}
