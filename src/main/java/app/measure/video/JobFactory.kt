package app.measure.video

import k.c.a.c.speedtest.BackgroundJob

/** Builds the job a task names; null for a name it does not know. TaskFactory is the program's. */
fun interface JobFactory {
    /**
     * Callers must handle null for a job name that is not known.
     */
    fun createTask(jobName: String, taskName: String): BackgroundJob?
}
