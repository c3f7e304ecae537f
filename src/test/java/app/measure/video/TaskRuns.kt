package app.measure.video

import app.core.AppBase
import library.sdk.core.common.database.records.JobResultRecord
import org.junit.Assert.fail

/** Runs the jobs now as one task through the task manager and its TaskFactory; returns the stored results once it has ended. */
fun AppBase.runTask(taskName: String, vararg jobs: String, waitFor: String = jobs.last()): List<JobResultRecord> {
    taskManager().runNow(taskName, taskName, jobs.toList())
    val deadline = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < deadline) {
        val results = jobResultRepository().getResults()
        // A run counts as ended only when the awaited job has stored a result and no task is still
        // running. waitFor defaults to the last job.
        if (results.any { it.job_type == waitFor } && taskManager().runningTasks.isEmpty()) return results
        Thread.sleep(50)
    }
    // fail throws. The return only satisfies the compiler.
    fail("No $waitFor result")
    return emptyList()
}
