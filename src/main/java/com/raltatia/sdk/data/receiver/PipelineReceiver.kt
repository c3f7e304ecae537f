/*
 * Turns a task alarm broadcast into a SCHEDULE_TASKS command: the extra's bundle is read back as a
 * TaskBundle and rebuilt as a reschedule command sent to TaskSdkService.
 */
package com.raltatia.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.task.data.TaskBundleMapper
import app.task.schedule.CommandBundleCreator
import app.task.schedule.TaskScheduler

/** A task's alarm went off: the SDK decides about that task again. */
class PipelineReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra is dropped.
        val data = intent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA") ?: return
        TaskScheduler.run(context, CommandBundleCreator().createRescheduleTaskCommand(TaskBundleMapper().fromJson(data)))
    }
}
