/*
 * Schedules each task as a one-shot wall-clock alarm through AlarmManager. scheduleTask builds a
 * PendingIntent for the task and registers it at the task's scheduled time; removeTask and
 * cancelTask rebuild a matching PendingIntent and cancel both it and the alarm. Matching works
 * because Android compares PendingIntents by their intent (not its extras) and request code, and
 * the request code here is the hash of the bundle name. Two calls for bundles with the same name
 * therefore address the same alarm.
 */
package app.task.schedule

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.SdkVersion
import app.task.data.TaskBundle
import com.raltatia.sdk.data.task.TaskSdkService
import task.execution.Task
import task.execution.TaskScheduler
import k.c.a.c.json.JsonConverter

class AlarmTaskScheduler(
    private val context: Context,
    private val deviceSdk: SdkVersion,
    private val alarmManager: AlarmManager,
    private val alarmManagerJobDataMapper: JsonConverter<TaskBundle, Bundle>,
    private val commandBundleCreator: CommandBundleCreator
) : TaskScheduler {

    @SuppressLint("NewApi")
    override fun scheduleTask(task: Task, ignoreDelay: Boolean) {
        val pendingIntent = createPendingIntent(task, false)

        val triggerTime = task.schedule.scheduledTime

        task.logPrefix()
        // From KitKat on, AlarmManager.set may be deferred and batched by the system, so setExact
        // is needed to fire at triggerTime; on older releases set already fires at the given time.
        if (deviceSdk.isAtLeastKitKat()) {
            alarmManager.setExact(
                AlarmManager.RTC,
                triggerTime,
                pendingIntent
            )
        } else {
            alarmManager.set(
                AlarmManager.RTC,
                triggerTime,
                pendingIntent
            )
        }
    }

    override fun removeTask(task: Task) {
        task.logPrefix()
        val pendingIntent = createPendingIntent(task, true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    override fun cancelTask(task: Task) {
        task.logPrefix()
        val pendingIntent: PendingIntent = createPendingIntent(task, true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    fun createPendingIntent(
        task: Task,
        shouldCancelCurrentIntent: Boolean
    ): PendingIntent {
        val bundle = TaskBundle(task)
        // Cancel paths pass true, so any existing PendingIntent is discarded and replaced.
        // Scheduling uses UPDATE_CURRENT, so an alarm that is already pending keeps its slot but
        // carries the newest serialized bundle.
        val pendingIntentFlags = if (shouldCancelCurrentIntent) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        } or PendingIntent.FLAG_IMMUTABLE

        // Only Lollipop and later send the serialized task bundle, as a broadcast limited to this
        // app's package; the older branch carries a reschedule command and no task data.
        return if (deviceSdk.isAtLeastLollipop()) {
            Intent("com.raltatia.sdk.data.receiver.ALARM_PIPELINE").setPackage(context.packageName)
                .putExtra(
                    "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                    alarmManagerJobDataMapper.toJson(bundle)
                )
                .run {
                    // The request code comes from the bundle name, so different names get separate
                    // alarms unless their hashes collide.
                    PendingIntent.getBroadcast(
                        context,
                        bundle.name.hashCode(),
                        this,
                        pendingIntentFlags
                    )
                }
        } else {
            // Older devices reschedule the tasks through the task service instead
            TaskSdkService.createIntent(context, commandBundleCreator.createRescheduleTasksCommand())
                .run {
                    PendingIntent.getService(
                        context,
                        bundle.name.hashCode(),
                        this,
                        pendingIntentFlags
                    )
                }
        }
    }
}
