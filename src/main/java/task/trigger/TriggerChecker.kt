package task.trigger

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager
import k.c.a.b.trigger.TriggerType
import k.c.a.c.config.ConnectionState
import sdk.network.NetworkStateRepository
import task.execution.Task

/** Checks a task's execute triggers against the device's state. */
class TriggerChecker(private val context: Context, private val networkStateRepository: NetworkStateRepository) {

    /**
     * True for a task with no execute triggers, as all() on an empty list is true.
     */
    fun areTriggersSatisfied(task: Task) = task.executeTriggers.all { isSatisfied(it) }

    /** Whether a task with this tag is one the triggers name. */
    fun matchesTriggers(tag: String, triggers: List<Trigger>) = triggers.any { it.type.name == tag }

    fun isSatisfied(trigger: Trigger): Boolean = when (trigger.type) {
        TriggerType.WIFI_CONNECTED -> wifi() == ConnectionState.CONNECTED
        TriggerType.WIFI_DISCONNECTED -> wifi() == ConnectionState.DISCONNECTED
        // Any nonzero EXTRA_PLUGGED value counts as plugged in.
        TriggerType.POWER_CONNECTED -> plugged() != 0
        TriggerType.POWER_DISCONNECTED -> plugged() == 0
        TriggerType.SCREEN_ON -> screenOn()
        TriggerType.SCREEN_OFF -> !screenOn()
        // The states this checker does not read hold no task back.
        else -> true
    }

    private fun wifi() = networkStateRepository.getWifiTransportState()

    /**
     * With a null receiver this only reads the sticky battery broadcast; with no broadcast, or no
     * extra, it gives 0.
     */
    private fun plugged() = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0

    private fun screenOn() = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
