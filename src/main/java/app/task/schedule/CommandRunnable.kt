package app.task.schedule

import app.sdk.main.service.command.Command

/** Runs a command off the caller's thread, then lets the handler end its host. */
class CommandRunnable<T : CommandHandler.CommandParameters>(
    private val handler: CommandHandler<T>,
    private val command: Command,
    private val commandParameters: T
) : Runnable {
    override fun run() {
        try {
            command.run()
        } finally {
            // Runs even when the command throws, so the host is always stopped. The exception
            // still propagates.
            handler.stop(commandParameters)
        }
    }
}
