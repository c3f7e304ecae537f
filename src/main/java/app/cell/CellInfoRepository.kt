/*
 * Gathers the device's cell info list. It first reads the cached list from the telephony manager
 * when the SDK level and location permission allow. Then, on Q and above with scoped storage and
 * phone-state permission, it asks a provider chosen from the updater factory's config for a fresh
 * list. A non-empty fresh list replaces the cached one; otherwise the cached or empty list is
 * returned.
 */
package app.cell

import android.annotation.SuppressLint
import android.telephony.CellInfo
import app.core.AppInfo
import app.core.crash.CrashReporter
import app.core.SdkVersion
import app.sdk.main.common.permission.PermissionChecker

class CellInfoRepository constructor(
        private val deviceSdk: SdkVersion,
        private val parentApplication: AppInfo,
        private val permissionChecker: PermissionChecker,
        private val cellInfoUpdaterFactory: CellInfoUpdaterFactory,
        private val crashReporter: CrashReporter
) {

    @SuppressLint("MissingPermission", "NewApi")
    fun getCellInfo(telephony: TelephonyInfo): List<CellInfo> {
        // Below Jelly Bean MR1, or without location permission, the cached read is skipped and the
        // list starts empty.
        var cellInfoList: List<CellInfo> = if (deviceSdk.isAtLeastJellyBeanMr1() && permissionChecker.hasLocationPermission()) {
            try {
                telephony.telephonyManager?.allCellInfo ?: emptyList()
            } catch (securityException: SecurityException) {
                // A SecurityException is reported and treated as no data, so the fresh-update step
                // below can still run.
                crashReporter.logError("CellsInfoRepository: cached requestCellsInfo()", securityException)
                emptyList()
            }
        } else {
            emptyList()
        }

        if (deviceSdk.isAtLeastQ() && parentApplication.usesScopedStorage && permissionChecker.hasPhoneStatePermission() == true) {
            val updaterFactory = cellInfoUpdaterFactory
            // The configured update mode picks the updater and the executor its callback runs on
            val cellInfoProvider: CellInfoProvider =
                    if (updaterFactory.deviceSdk.isAtLeastQ() && updaterFactory.backgroundConfig.cellInfoUpdateMode != 0) {
                        val executorFactory = updaterFactory.executorFactory
                        // Mode 1 and any other nonzero mode use the regular executor, and only
                        // mode 2 delivers the callback on the direct executor.
                        val executor = when (updaterFactory.backgroundConfig.cellInfoUpdateMode) {
                            1 -> executorFactory.executor
                            2 -> executorFactory.directExecutor
                            else -> executorFactory.executor
                        }
                        PostApi29CellInfoUpdater(updaterFactory.permissionChecker, executor, updaterFactory.crashReporter)
                    } else {
                        DefaultCellInfoProvider()
                    }
            val freshCellInfoList = cellInfoProvider.getCellInfo(telephony.telephonyManager)
            // An empty fresh result keeps the cached list rather than overwriting it with nothing.
            if (freshCellInfoList.isNotEmpty()) {
                cellInfoList = freshCellInfoList
            }
        }

        return cellInfoList
    }

}
