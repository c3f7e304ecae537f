/*
 * Runs tasks on an ExecutorService rather than on a system scheduler. scheduleTask submits a
 * runnable that sleeps until the task's scheduled time, unless ignoreDelay is set. The runnable
 * then marks the task STARTED, starts its collector and runs every job in order with the task's
 * config, reporting the start and the finish to the task's result callback. Futures are kept by
 * task name under their own lock, so cancelTask can ask a running task to stop and also interrupt
 * its thread.
 */
package app.task.schedule

import android.os.Looper
import app.core.AppRuntime
import app.measure.video.JobType
import task.execution.Task
import task.execution.TaskScheduler
import task.execution.TaskStatus
import task.scheduling.DateTimeRepository
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

internal class ExecutorTaskScheduler(
    val executorService: ExecutorService,
    private val dateTimeRepository: DateTimeRepository,
    private val useLooper: Boolean = true
) : TaskScheduler {

    private class ScheduledTaskRunnable(
        private val task: Task,
        private val ignoreDelay: Boolean,
        private val dateTimeRepository: DateTimeRepository,
        private val useLooper: Boolean
    ) : Runnable {

        override fun run() {
            // Optionally give the worker thread its own Looper while the task runs
            if (useLooper && Looper.myLooper() == null) {
                Looper.prepare()
            }

            // Example: a task scheduled at 10000 with the clock at 7500 sleeps 2500 ms; a time
            // already past gives a negative delay and no sleep.
            val delay = if (ignoreDelay) {
                0L
            } else {
                task.schedule.scheduledTime - dateTimeRepository.currentTimeMillis()
            }

            task.logPrefix()
            if (delay > 0) {
                // This blocks the worker thread; cancelTask's cancel(true) interrupts it, which
                // ends the sleep with an InterruptedException.
                Thread.sleep(delay)
            }

            // A task that is already STARTED is not run a second time; it is only logged.
            when (task.state) {
                TaskStatus.STARTED -> {
                    task.logPrefix()
                }
                else -> {
                    task.state = TaskStatus.STARTED
                    task.listener?.onStateChanged(task.name, task)
                    // Only a manual run reports to the clients bound to the SDK: the app's test hears its own run, not the
                    // background tasks'.
                    if (task.name.startsWith("manual-sdk-")) task.resultCallback = AppRuntime.resultCallback()
                    task.resultCallback?.onStart(task.id.toString())
                    // A null nrConnected counts as false.
                    val useNr = task.nrConnected.get() ?: false
                    // A fresh collector is created and started for every run.
                    task.collector = task.collectorFactory.create(task.name, useNr)
                    task.collector?.start()

                    task.jobs.forEach {
                        it.task = task
                    }
                    // Strips the manual prefix so a manual run uses the same config as its
                    // background task, e.g. "manual-sdk-foo" looks up "foo"; a null
                    // configRepository throws here.
                    val taskName = task.name.replace("manual-sdk-", "")
                    val config = task.configRepository!!.getConfigForTask(taskName)
                    for (job in task.jobs) {
                        job.config = config
                        // A SEND_RESULTS job triggers task.sendResults() first and is then
                        // executed like any other job.
                        if (job.jobName() == JobType.SEND_RESULTS.name) {
                            task.sendResults()
                        }
                        // Once the task is in ERROR or STOPPED, every remaining job is skipped,
                        // but onFinish is still reported after the loop.
                        if (task.state == TaskStatus.ERROR || task.state == TaskStatus.STOPPED) {
                            continue
                        }

                        task.logPrefix()
                        job.jobName()
                        job.execute(task.context, task.name, task.id, task.schedule.timeout)
                    }
                    task.resultCallback?.onFinish(task.id.toString())
                }
            }
            // Quits the looper of the current thread, whether it was prepared by this run or was
            // already there.
            if (useLooper) Looper.myLooper()?.quit()
        }
    }

    /**
     * Keyed by task name: scheduling the same name again overwrites the stored future without
     * cancelling the earlier one.
     */
    private val pendingFutures = HashMap<String, Future<*>>()

    override fun scheduleTask(task: Task, ignoreDelay: Boolean) {
        synchronized(pendingFutures) {
            pendingFutures[task.name] = executorService.submit(
                ScheduledTaskRunnable(
                    task,
                    ignoreDelay,
                    dateTimeRepository,
                    useLooper
                )
            )
        }
    }

    /**
     * Only forgets the future; a run already in progress is not stopped.
     */
    override fun removeTask(task: Task) {
        synchronized(pendingFutures) {
            pendingFutures.remove(task.name)
        }
    }

    override fun cancelTask(task: Task) {
        when (task.state) {
            TaskStatus.STARTED -> {
                task.logPrefix()
                // A running task is asked to stop as a timeout before its future is cancelled and
                // its thread interrupted.
                task.requestStop(isTimeout = true)
            }
            else -> {
                task.logPrefix()
            }
        }

        synchronized(pendingFutures) {
            pendingFutures[task.name]?.cancel(true)
            pendingFutures.remove(task.name)
        }
    }
}
