package app.task.schedule

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

/** Run on the main thread: reports the process's current visibility once. */
class ProcessLifecycleObserver(
    private val owner: ProcessLifecycleOwner,
    private val listener: ApplicationLifecycleListener
) : () -> Unit {
    override fun invoke() {
        // STARTED or RESUMED counts as foreground, and any lower state counts as background.
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) listener.onForeground() else listener.onBackground()
    }
}
