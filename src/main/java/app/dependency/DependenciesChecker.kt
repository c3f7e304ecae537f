/*
 * Decides whether a task can run by checking that the player library each of its jobs needs can be
 * loaded by class name.
 */
package app.dependency

import app.measure.video.JobType
import task.execution.Task

class DependenciesChecker(private val dependencyFactory: PlayerDependencies) {

    /**
     * Only video jobs need the EXOPLAYER entry and other jobs need nothing, so a task with no jobs
     * passes.
     */
    fun areDependenciesMet(task: Task) = task.jobs.all { job ->
        val dependencies = when (job.jobName()) {
            JobType.VIDEO.name -> listOf(PlayerLibrary.EXOPLAYER)
            else -> emptyList()
        }

        dependencies.all { isDependencyAvailable(it) }
    }

    fun isDependencyAvailable(dependency: PlayerLibrary): Boolean {
        return try {
            Class.forName(dependency.className)
            true
        } catch (ex: ClassNotFoundException) {
            false
        } catch (ex: NoClassDefFoundError) {
            false
        }
    }

}
