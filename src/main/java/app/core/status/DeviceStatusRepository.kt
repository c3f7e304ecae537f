/*
 * Reports whether battery saver mode is on, asking the power service on each call.
 */
package app.core.status

import android.content.Context
import android.os.PowerManager

class DeviceStatusRepository(private val context: Context) {
    fun isPowerSaveMode() = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
}
