package app.sdk.main.core.executor

import java.util.concurrent.Executor

/** Runs each command on the calling thread. */
class DirectExecutor : Executor {
    /**
     * No queue and no thread, so an exception from the command reaches the caller of execute.
     */
    override fun execute(command: Runnable) = command.run()
}
