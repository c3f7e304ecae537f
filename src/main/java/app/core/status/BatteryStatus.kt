/*
 * Reads charge level and charging state from the battery service afresh on each call.
 */
package app.core.status

import android.content.Context
import android.os.BatteryManager

class BatteryStatus(private val context: Context) {
    /** Percent charged. */
    fun level() = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    /**
     * Reports the battery service's current charging state.
     */
    fun isCharging() = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).isCharging
}
