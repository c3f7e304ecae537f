package app.task.schedule

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/** Run on the main thread: from then on reports each move of the process to the foreground or the background. */
class ForegroundLifecycleObserver(
    private val owner: ProcessLifecycleOwner,
    private val listener: ApplicationLifecycleListener
) : () -> Unit, LifecycleEventObserver {
    /**
     * addObserver replays events up to the current state, so an already started process reports
     * onForeground at once.
     */
    override fun invoke() = owner.lifecycle.addObserver(this)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_START and ON_STOP count. ProcessLifecycleOwner sends ON_STOP shortly after the
        // last activity stops.
        when (event) {
            Lifecycle.Event.ON_START -> listener.onForeground()
            Lifecycle.Event.ON_STOP -> listener.onBackground()
            else -> {}
        }
    }
}
