/*
 * Reports whether the device is interactive, which stands for the screen being on.
 */
package app.core.status

import android.content.Context
import android.os.PowerManager

class ScreenStatus(private val context: Context) {
    fun isScreenOn() = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
