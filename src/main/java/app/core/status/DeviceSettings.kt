/*
 * Reads airplane mode from the global system settings.
 */
package app.core.status

import android.content.Context
import android.provider.Settings

class DeviceSettings(private val context: Context) {
    /**
     * A missing setting reads as 0, meaning off.
     */
    fun isAirplaneModeOn() = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
}
