/*
 * Requests a fresh cell info update through the telephony manager's callback API and blocks the
 * calling thread until the callback arrives or two seconds pass. The callback runs on the injected
 * executor, writes the shared list and then releases the latch.
 */
package app.cell

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import app.core.crash.CrashReporter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import app.sdk.main.common.permission.PermissionChecker

internal class PostApi29CellInfoUpdater(
        private val permissionChecker: PermissionChecker,
        private val executor: Executor,
        private val crashReporter: CrashReporter
) : CellInfoProvider {

    @SuppressLint("MissingPermission")
    override fun getCellInfo(telephonyManager: TelephonyManager?): List<CellInfo> {
        var cellInfo: List<CellInfo> = emptyList()

        // Without location permission no request is sent and an empty list is returned.
        if (!permissionChecker.hasLocationPermission()) {
            return cellInfo
        }

        try {
            val countDownLatch = CountDownLatch(1)

            // If telephonyManager is null, no request is sent, so the latch is never released and
            // the await below waits the full two seconds.
            telephonyManager?.requestCellInfoUpdate(executor, object : TelephonyManager.CellInfoCallback() {
                override fun onCellInfo(cellsInfo: MutableList<CellInfo>) {
                    cellInfo = cellsInfo
                    countDownLatch.countDown()
                }
            })

            // On timeout the wait simply ends and the list is returned as it stands, which is
            // empty unless the callback already ran.
            countDownLatch.await(2, TimeUnit.SECONDS)
        } catch (interruptedException: InterruptedException) {
            crashReporter.logError("PostApi29CellInfoUpdater: update requestCellsInfo()", interruptedException)
        } catch (nullPointerException: NullPointerException) {
            crashReporter.logError("PostApi29CellInfoUpdater: update requestCellsInfo()", nullPointerException)
        }

        return cellInfo
    }

}
