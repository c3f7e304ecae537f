/*
 * Registers a repeating RTC alarm that fires a broadcast with the task's serialized bundle from
 * the scheduled time onward. Every task uses the same action and the fixed request code
 * 1122334455, so all tasks share one PendingIntent. Scheduling any task therefore replaces the
 * alarm and its extras, and removing or cancelling any task cancels that one shared alarm.
 */
package app.task.schedule

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.task.data.TaskBundle
import task.execution.Task
import task.execution.TaskScheduler
import k.c.a.c.json.JsonConverter

class RepeatingAlarmScheduler(
    private val context: Context,
    private val alarmManager: AlarmManager,
    private val alarmManagerJobDataMapper: JsonConverter<TaskBundle, Bundle>
) : TaskScheduler {

    @SuppressLint("NewApi")
    override fun scheduleTask(task: Task, ignoreDelay: Boolean) {
        val pendingIntent: PendingIntent = createPendingIntent(task)

        val triggerTime = task.schedule.scheduledTime

        // From KitKat on, repeating alarms are inexact, so deliveries may drift from triggerTime
        // plus whole multiples of the interval.
        task.logPrefix()
        // Repeats every three minutes
        alarmManager.setRepeating(
            AlarmManager.RTC,
            triggerTime,
            180000L,
            pendingIntent
        )
    }

    override fun removeTask(task: Task) {
        task.logPrefix()
        val pendingIntent: PendingIntent = createPendingIntent(task)
        // Cancels both the PendingIntent itself and the alarm registered for it.
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    override fun cancelTask(task: Task) {
        task.logPrefix()
        val pendingIntent: PendingIntent = createPendingIntent(task)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    fun createPendingIntent(task: Task): PendingIntent {
        val bundle = TaskBundle(task)
        return Intent("com.raltatia.sdk.data.receiver.LONG_RUNNING_ALARM_PIPELINE").setPackage(context.packageName)
            .putExtra(
                "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                alarmManagerJobDataMapper.toJson(bundle)
            )
            .run {
                // FLAG_UPDATE_CURRENT keeps the shared PendingIntent and swaps in the newest
                // bundle, so the alarm always carries the most recently built task data.
                PendingIntent.getBroadcast(
                    context,
                    1122334455,
                    this,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
    }
}
